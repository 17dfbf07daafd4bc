/*
 * Models one protocol message and converts it to and from the wire frame shared by ProductThread
 * and ReceiverThread. A frame is an eleven-byte header followed by the data: 0xFF, version 1, a
 * reserved zero, flag, secure, a four-byte big-endian length and a two-byte payload length. On
 * send, getByte builds that header around getBodyData, which joins header and body with a zero
 * byte. When secure is nonzero, getBodyData places an unencrypted payload first and passes the
 * header-and-body part to XTuanEncryUtils.encryptDES. On receive, ParseSocketHead reads the header
 * fields, then setData splits the following bytes and decrypts them if needed.
 */
package com.alvirel.common.xtuan;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SocketHead {

        /**
         * Sent and parsed as a single byte, so only values in -128..127 come back unchanged.
         */
        int flag = 0; //消息类型
        int secure = 0; //是否加密
        /**
         * Bytes after the two-byte payload-length field, that is, the payload plus the
         * header-and-body part; set only by ParseSocketHead.
         */
        int totalLength = 0;
        /**
         * Zero in unencrypted frames; in encrypted frames, the number of plain payload bytes that
         * precede the encrypted part.
         */
        short payloadLength = 0; //payload字节长度

        byte[] body;
        byte[] payload;
        byte[] header;

        /**
         * id is kept only for the caller and is not written into the frame by getByte.
         */
        String securtKey, id;

        public SocketHead(){}
        public SocketHead(int flag, int secure, byte[] payload, byte[] header, byte[] body, String securtKey) {
            this.flag = flag;
            this.secure = secure;
            this.body = body;
            this.payload = payload;
            this.header = header;
            this.securtKey = securtKey;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getSecure() {
            return secure;
        }

        public void setSecure(int secure) {
            this.secure = secure;
        }

        public int getTotalLength() {
            return totalLength;
        }

        public void setTotalLength(int totalLength) {
            this.totalLength = totalLength;
        }

        public short getPayloadLength() {
            return payloadLength;
        }

        public void setPayloadLength(short payloadLength) {
            this.payloadLength = payloadLength;
        }

        public byte[] getPayload() {
            return payload;
        }

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        public void setHeader(byte[] header) {
            this.header = header;
        }

        public byte[] getHeader() {
            return header;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Builds an unencrypted message with no payload and an empty key.
         */
        public SocketHead(int type, byte[] header, byte[] body){
            this(type, 0, null, header, body, "");
        }

        /**
         * 解析协议头
         * @param headBuf
         * @return
         */
        public static SocketHead ParseSocketHead(byte[] headBuf, String securtKey){

            // Checks the first three header bytes: 0xFF (read as -1), version 1 and the reserved
            // zero. Anything else yields null, which ReceiverThread reports as error 2.
            if (headBuf[0] == -1 && headBuf[1] == 1 && headBuf[2] == 0){
                SocketHead socketHead = new SocketHead();

                //消息类型
                socketHead.flag = headBuf[3];

                //是否加密
                socketHead.secure = headBuf[4];

                byte[] tempBuf = new byte[4];
                System.arraycopy(headBuf, 5, tempBuf, 0, 4);
                //总长度
                socketHead.totalLength = byteArrayToInt(tempBuf) - 2;

                byte[] shortBuf = new byte[2];
                System.arraycopy(headBuf, 9, shortBuf, 0, 2);
                socketHead.payloadLength = byteArrayToShort(shortBuf);

                socketHead.securtKey = securtKey;
                return socketHead;
            }else {

                Log.e("Finals","协议头不正确");
                return null;
            }
        }

        private static int byteArrayToInt(byte[] b) {
            int intValue = 0;

            for (int i = 0; i < 4; i++) {
                // Big-endian: the bytes 00 00 01 02 give 1*256 + 2 = 258.
                intValue += (b[i] & 0xFF) << (8 * (3 - i));
            }

            return intValue;
        }

        public static short byteArrayToShort(byte[] b) {
            // The first byte is the high byte; for example, 0x00 followed by 0x10 gives 16.
            return (short) (((b[0] << 8) | b[1] & 0xff));
        }

        public void setData(byte[] data){

            if (secure == 0){

                // The header-and-body part runs from payloadLength up to totalLength. data must
                // hold at least totalLength bytes and may be longer, because ReceiverThread can
                // pass its reusable buffer.
                byte[] headBodyBuf = new byte[this.totalLength - this.payloadLength];
                System.arraycopy(data, this.payloadLength, headBodyBuf, 0, headBodyBuf.length);
                /**
                 * 解析头和Body
                 */
                ParseHeadBody(headBodyBuf);
            }else {
                /**
                 * 解析payload
                 */
                payload = new byte[this.payloadLength];
                // The first payloadLength bytes are not encrypted and are kept as payload.
                System.arraycopy(data, 0, payload, 0, payload.length);

                /**
                 * 解密
                 */
                byte[] headBodyBuf = new byte[this.totalLength - this.payloadLength];
                System.arraycopy(data, this.payloadLength, headBodyBuf, 0, headBodyBuf.length);
                // Only the part after the payload is decrypted with securtKey before it is split.
                headBodyBuf = XTuanEncryUtils.decryptDES(headBodyBuf, securtKey);
                ParseHeadBody(headBodyBuf);
            }
        }

        /**
         * 解析头和Body
         * @param headBodyBuf
         */
        private void ParseHeadBody(byte[] headBodyBuf){

            // Splits at the first zero byte, so bytes 41 42 00 43 give header 41 42 and body 43,
            // and a header can never contain a zero. Without any zero the whole buffer becomes the
            // header; a zero in the last position leaves body unchanged.
            int headLength = headBodyBuf.length;
            byte empty = 0;
            for (int i = 0, len = headBodyBuf.length; i < len; i++){
                empty = headBodyBuf[i];
                if (empty == 0){
                    headLength = i;
                    break;
                }
            }

            header = new byte[headLength];
            System.arraycopy(headBodyBuf, 0, header, 0, header.length);

            if (headLength < headBodyBuf.length){
                int bodyLength = headBodyBuf.length - headLength - 1;
                if (bodyLength > 0){
                    body = new byte[bodyLength];
                    System.arraycopy(headBodyBuf, headLength + 1, body, 0, body.length);
                }
            }
        }

        /**
         * Returns the complete frame, or null if any step throws, including when getBodyData
         * returns null.
         */
        public byte[] getByte(){

            ByteArrayOutputStream byteArrayOutputStream = null;
            DataOutputStream ds = null;
            byte[] bodyData;

            try {

                byteArrayOutputStream = new ByteArrayOutputStream();

                ds = new DataOutputStream(byteArrayOutputStream);

                /**
                 * App消息类型
                 */
                ds.writeByte((byte)0xFF);
                /**
                 *协议版本
                 */
                ds.writeByte((byte)0x01);
                /**
                 * 预留
                 */
                ds.writeByte(0x00);

                /**
                 * 消息类型
                 */
                ds.writeByte(flag);

                /**
                 * 是否加密
                 */
                ds.writeByte(secure);


                bodyData = getBodyData(secure, body, payload, header, securtKey);

                // Counts the two payload-length bytes plus bodyData. For example, header "AB" and
                // body "C" unencrypted give bodyData 41 42 00 43, a length field of 6 and a
                // 15-byte frame, which the receiver turns back into totalLength 4.
                ds.writeInt(2 + bodyData.length);

                // Unencrypted frames write a zero payload length. Encrypted ones write
                // payload.length as two bytes, which ParseSocketHead reads back as payloadLength,
                // so a null payload there throws and the result is null.
                if (secure == 0){
                    byte[] zip = new byte[]{0,0};
                    ds.write(zip);
                }else {
                    /**
                     * 写payload长度
                     */
                    ds.writeShort(payload.length);
                }

                ds.write(bodyData);
                ds.flush();
                ds.close();

                byteArrayOutputStream.close();
                // Replaces bodyData with the whole frame, header included, as the return value.
                bodyData = byteArrayOutputStream.toByteArray();
            }catch (Exception e){
                bodyData = null;
                e.printStackTrace();
            }finally {

                if (ds != null){
                    try {
                        ds.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (null != byteArrayOutputStream) { // 关流
                    try {
                        byteArrayOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return bodyData;
        }

        /**
         * 获取头和Body集合
         * @param secure
         * @param body
         * @param payload
         * @param header
         * @param securtKey
         * @return
         */
        public byte[] getBodyData(int secure, byte[] body, byte[] payload,
                                  byte[] header, String securtKey){

            ByteArrayOutputStream outputStream = null;
            try {
                // Unencrypted: the header, then a zero separator and the body only when the body
                // is non-empty, matching ParseHeadBody, which reads a buffer with no zero as
                // header only.
                if (secure == 0){
                    /**
                     * 未加密
                     */
                    outputStream = new ByteArrayOutputStream();

                    if (header != null)
                        outputStream.write(header);

                    if (body != null && body.length > 0){
                        outputStream.write(new byte[]{0});
                        outputStream.write(body);
                    }

                    outputStream.flush();
                    outputStream.close();

                    return outputStream.toByteArray();
                }else {
                    /**
                     * 加密
                     */

                    outputStream = new ByteArrayOutputStream();

                    // Encrypted: the plain payload first, then the encrypted header-and-body part;
                    // null is returned if anything throws.
                    if (payload != null)
                        outputStream.write(payload);
                    outputStream.write(getEncryHeaderBody(body, header, securtKey));

                    outputStream.close();

                    return outputStream.toByteArray();
                }
            }catch (Exception e){

                e.printStackTrace();
            }finally {

                if (null != outputStream) { // 关流
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        /**
         * 获取加密头和Body
         * @param body
         * @param header
         * @param securtKey
         * @return
         * @throws IOException
         */
        private byte[] getEncryHeaderBody(byte[] body, byte[] header, String securtKey) throws IOException{
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            if (header != null)
                byteArrayOutputStream.write(header);

            // The separator is written even without a body, so after decryption the receiving
            // ParseHeadBody still finds where the header ends.
            byteArrayOutputStream.write(new byte[]{0});
            if (body != null && body.length > 0)
                byteArrayOutputStream.write(body);

            byteArrayOutputStream.close();
            return XTuanEncryUtils.encryptDES(byteArrayOutputStream.toByteArray(), securtKey);
        }
    }
