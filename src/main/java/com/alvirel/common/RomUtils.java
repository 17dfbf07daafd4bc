/*
 * Detects vendor Android skins and their versions from system properties, storing each as a static
 * float for other code to read. InitROMLevel must run first; it loads build.prop from the system
 * root directory through getProperties, reads one key per vendor through getPropertiesValue, and
 * parses each value. When build.prop cannot be read, each key is fetched by running getprop
 * through execCommand instead.
 */
package com.alvirel.common;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RomUtils {
    /**
     * Each version is -1 until InitROMLevel runs; MIUI, EMUI, Vivo and Color versions then become
     * 0 when their property is missing or unparsable, so a value above 0 marks that skin.
     */
    public static float MIUIVersion = -1 ;
    public static float EMUIVersion = -1 ;
    public static float VivoVersion = -1 ;
    public static float FlyMeVersion = -1 ;
    public static float ColorVersion = -1 ;
    private static final String MIUI = "ro.miui.ui.version.code" ;
    private static final String HUAWEI = "ro.build.hw_emui_api_level" ;
    private static final String OPPO = "ro.build.version.opporom" ;
    private static final String VIVO = "ro.vivo.os.version" ;
    private static final String FLYME = "ro.build.display.id" ;

    public static void InitROMLevel(){
        Properties properties = getProperties() ;
        String miui = getPropertiesValue(properties,MIUI) ;
        if(!TextUtils.isEmpty(miui)){
            try{
                MIUIVersion = Float.parseFloat(miui) ;
            }catch (Exception e){
                e.printStackTrace();
                MIUIVersion = 0 ;
            }

        }else{
            MIUIVersion = 0 ;
        }
        String emui =  getPropertiesValue(properties,HUAWEI) ;
        if(!TextUtils.isEmpty(emui)){
            try{
                EMUIVersion = Float.parseFloat(emui) ;
            }catch (Exception e){
                e.printStackTrace();
                EMUIVersion = 0 ;
            }

        }else{
            EMUIVersion = 0 ;
        }
        String vivo =  getPropertiesValue(properties,VIVO) ;
        if(!TextUtils.isEmpty(vivo)){
            try{
                VivoVersion = Float.parseFloat(vivo) ;
            }catch (Exception e){
                e.printStackTrace();
                VivoVersion = 0 ;
            }

        }else{
            VivoVersion = 0 ;
        }
        String oppo =  getPropertiesValue(properties,OPPO) ;
        if(!TextUtils.isEmpty(oppo)){
            // A value such as "V5.2.1" becomes "5.2.1", then 5 plus 2 times 0.1, giving 5.2; a
            // value without a dot, such as "V3", gives 3.0.
            try{
                oppo = oppo.replace("V","") ;
                String[] opporom = oppo.split("\\.") ;
                ColorVersion = Float.parseFloat(opporom[0]) ;
                if(opporom.length>1){
                    ColorVersion = ColorVersion + Float.parseFloat(opporom[1])*0.1F;
                }
            }catch (Exception e){
                e.printStackTrace();
                ColorVersion = 0 ;
            }

        }else{
            ColorVersion = 0 ;
        }
        String flyme =  getPropertiesValue(properties,FLYME) ;
        if(!TextUtils.isEmpty(flyme)){
            if(flyme.toLowerCase().contains("flyme")){
                try{
                    flyme = flyme.toLowerCase() ;
                    flyme = flyme.replace("flyme","" );
                    flyme = flyme.replace(" ","" );
                    String[] flymeroms = flyme.split("\\.") ;
                    FlyMeVersion = Integer.parseInt(flymeroms[0]) ;
                }catch (Exception e){
                    e.printStackTrace();
                    FlyMeVersion = 1 ;
                }
            }
        }else{
            FlyMeVersion = 0 ;
        }

    }
    private static Properties getProperties() {
        // Returns null when build.prop is missing or unreadable, which makes getPropertiesValue
        // fall back to getprop; if load throws after the object exists, a possibly empty
        // Properties is returned and no fallback happens.
        File file = new File(Environment.getRootDirectory(), "build.prop");
        Properties properties = null;
        if (file.exists()) {
            properties = null;
            FileInputStream in = null;
            try {
                if(file.canRead()){
                    properties = new Properties();
                    in = new FileInputStream(file);
                    properties.load(in);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if(in!=null){
                    try{
                        in.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }
        return properties;
    }

    /**
     * Returns null when a loaded Properties lacks the key; only a null Properties leads to the
     * getprop call.
     */
    private static String getPropertiesValue(Properties properties,String key) {
        String value = null ;
        if(properties==null){
            String command = "getprop "+key ;
            value = execCommand(command);
        }else if(properties!=null&&properties.containsKey(key)){
            value = properties.getProperty(key);
        }
        return value;
    }

    /**
     * Runs the command, waits for it to exit, logs a nonzero exit code and joins all output lines
     * without separators; empty output or any exception gives null. Readers are closed and the
     * process destroyed in every case.
     */
    private static String execCommand(String command) {
        String result = null ;
        InputStream is =  null ;
        InputStreamReader ir =  null ;
        BufferedReader input = null;
        Process process =  null ;
        try {
            process =   Runtime.getRuntime().exec(command);
            int runResult = process.waitFor();
            if (runResult != 0) {
                Log.e("Finals", "exit value = " + process.exitValue());
            }
            is = process.getInputStream();
            ir = new InputStreamReader(is);
            input = new BufferedReader(ir);
            StringBuffer content = new StringBuffer();
            String line = "";
            while ( (line = input.readLine()) != null) {
                content.append(line);
            }
            result = content.toString() ;
            if(TextUtils.isEmpty(result)){
                result = null ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(process!=null){
                try{
                    process.destroy();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return result ;
    }
}
