/*
 * Compresses one source file into a new zip archive that holds a single entry named after that
 * file, copying it in 40 KB chunks. The three streams live in instance fields so that cancel,
 * called from another thread, can set the flag and close them while saveZipFile is still copying.
 * Once that happens the loop stops, or the next read or write fails, and either way saveZipFile
 * returns an error instead of null. closeStream also runs in finally, so every field is null again
 * when saveZipFile returns.
 */
package com.alvirel.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SaveZipFileUtils {

    FileInputStream fileInputStream=null;
    FileOutputStream fileOutputStream=null;
    ZipOutputStream zipOutputStream = null;
    /**
     * Nothing sets this back to false, so after cancel every later saveZipFile on the same
     * instance stops after its first chunk and returns an error.
     */
    boolean cancel=false;

    /**
     * 保存zip文件
     * @param successFile 源文件
     * @param outputZip 输出zip文件
     * @return 错误类型，null为正确
     */
    public CommonError saveZipFile(File successFile,File outputZip){
        CommonError error=null;
        try {
            // Creating this stream creates or truncates outputZip before anything else, so a
            // failure later on leaves a partial archive on disk.
            fileOutputStream=new FileOutputStream(outputZip);
            zipOutputStream=new ZipOutputStream(fileOutputStream);
            ZipEntry ze=new ZipEntry(successFile.getName());
            zipOutputStream.putNextEntry(ze);
            byte[] bytes=new byte[40*1024];
            fileInputStream =new FileInputStream(successFile);
            int len=0;
            while((len=fileInputStream.read(bytes))!=-1){
                if(cancel){
                    break;
                }
                zipOutputStream.write(bytes,0,len);
            }
            // A cancelled copy is reported as an error, not as a finished archive.
            if(cancel){
                throw new java.io.IOException("取消保存");
            }
            // closeEntry must come before close so the entry is finished before the archive's
            // central directory is written.
            zipOutputStream.closeEntry();
            // Each stream is nulled right after it closes, so closeStream in finally skips it
            // instead of closing it twice.
            fileInputStream.close();fileInputStream=null;
            zipOutputStream.close();zipOutputStream=null;
            fileOutputStream.close();fileOutputStream=null;
        } catch (Exception e) {
            // Every failure, including cancellation, maps to code 1 with the cause attached.
            error=new CommonError(1,e);
            e.printStackTrace();
        }finally {
            closeStream();
        }

        return error;
    }

    /**
     * Each close sits in its own try, so one failing close never stops the streams after it from
     * closing and being nulled.
     */
    private void closeStream()
    {
        if(fileInputStream != null)
        {
            try {
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileInputStream = null;
        }
        if(zipOutputStream != null)
        {
            try {
                zipOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            zipOutputStream = null;
        }
        if(fileOutputStream != null)
        {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileOutputStream = null;
        }
    }

    /**
     * 取消保存
     */
    public void cancel(){
        cancel=true;
        closeStream();
    }
}
