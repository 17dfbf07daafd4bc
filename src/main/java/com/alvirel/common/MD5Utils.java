/*
 * Computes MD5 digests as 32-character lowercase hex, either of a string's UTF-8 bytes or of a
 * file's contents read in 1 KB chunks. Both methods return an empty string when the digest can't
 * be created, and file2MD5 also does so on any open or read error.
 */
package com.alvirel.common;

import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5Utils {  
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5',  
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };  

    /** 
     * Description:字符串的MD5校验码
     * @param inStr 字符串
     * @return   字符串的MD5校验码
     */  
    public static String string2MD5(String inStr){
        MessageDigest md5;  
        try {  
            md5 = MessageDigest.getInstance("MD5");  
        } catch (Exception e) {  
            e.printStackTrace();  
            return "";  
        }  
        byte[] byteArray = inStr.getBytes(java.nio.charset.StandardCharsets.UTF_8);  
        byte[] md5Bytes = md5.digest(byteArray);  
        StringBuffer hexValue = new StringBuffer();  
        for (int i = 0; i < md5Bytes.length; i++){  
            // Masking to 0..255 stops negative bytes from turning into "ffffff.." hex. Values
            // below 16 get a leading zero, so 0x0A becomes "0a" rather than "a".
            int val = ((int) md5Bytes[i]) & 0xff;  
            if (val < 16){  
                hexValue.append("0");  
            }  
            hexValue.append(Integer.toHexString(val));  
        }  
        return hexValue.toString();  
    }  
    
    /** 
     * Description:文件的MD5校验码
     * @param filePath 文件路径
     * @return   文件的MD5校验码，失败时返回空字符串
     */ 
    public static String file2MD5(String filePath){
    	MessageDigest messagedigest = null; 
		FileInputStream in = null;  
        
         try {  
        	 messagedigest  = MessageDigest.getInstance("MD5");  
        	 }  
        	 catch (Exception e) {
        		 e.printStackTrace();  
        	 }  
         
         if (null != messagedigest) {
        	 try {  
        		 in = new FileInputStream(filePath);  
        		 byte[] buffer = new byte[1024];
        		 int len = -1;
        		 while ((len = in.read(buffer)) > 0) {
        			 // Only the len bytes actually read are hashed, so the last partial chunk
        			 // doesn't include stale buffer contents.
        			 messagedigest.update(buffer, 0, len);
        		 }
        		 // The stream is also closed in finally; the second close of an already closed
        		 // stream has no effect.
        		 in.close();
        		 return toHexString(messagedigest.digest());
        	 } catch (Exception e) {
        		 e.printStackTrace();  
        	 } finally {
        		 if (null != in) {
        			 try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
        		 }
        	 }
         }
		return "";
    }

    
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Picks the high nibble, then the low nibble, giving the same lowercase format that
            // string2MD5 produces.
            sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }
        return sb.toString();
    } 
}
