/*
 * Static helpers that reverse the byte order of shorts, ints and longs, and that assemble
 * big-endian values from a byte array at a given offset.
 */
package com.sylevia.indoormap.sdk.binary;

public class BuildingUtil {

    /**
     * short转换为大端存储格式
     */
    public static int shortToBigEndian(int n) {
        // 右8位左移8位，左8位右移8位。( >> 输入负数，用1填充。 >>> 输入负数，用0填充)
        return (short) ((((short) n & 0xFF) << 8) | (((short) n & 0xFF00) >>> 8));
    }

    /**
     * int转换为大端存储格式
     */
    public static int intToBigEndian(int n) {
        // Moves each byte to its mirrored position, so 0x12345678 becomes 0x78563412; the unsigned
        // shift keeps a set top bit from filling the high bytes with ones.
        return (n & 0xFF000000) >>> 24 | (n & 0x00FF0000) >>> 8 | (n & 0x0000FF00) << 8
               | (n & 0x000000FF) << 24;
    }

    /**
     * long转换为大端存储格式
     */
    public static long longToBigEndian(long n) {
        return (n & 0xFF00000000000000L) >>> 56 | (n & 0x00FF000000000000L) >>> 40
               | (n & 0x0000FF0000000000L) >>> 24 | (n & 0x000000FF00000000L) >>> 8
               | (n & 0x00000000FF000000L) << 8 | (n & 0x0000000000FF0000L) << 24
               | (n & 0x000000000000FF00L) << 40 | (n & 0x00000000000000FFL) << 56;
    }

    /**
     * 将字节数组按大端顺序转换为int型数据。
     */
    public static int byteToIntBigEndian(byte[] bRefArr, int offset) {
        int iOutcome = 0;
        for (int i = offset; i < offset + 4; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, and the shifted bytes
            // never overlap, so += acts like OR. Bytes 00 00 01 02 give 258. Fewer than four bytes
            // after offset throws ArrayIndexOutOfBoundsException.
            iOutcome += (bRefArr[i] & 0xFF) << (8 * (offset + 3 - i));
        }
        return iOutcome;
    }

    /**
     * 将字节数组按大端顺序转换为long型数据。
     */
    public static long byteToLongBigEndian(byte[] bRefArr, int offset) {
        long iOutcome = 0;
        for (int i = offset; i < offset + 8; i++) {
            // The cast to long comes before the shift because an int shift cannot reach bits 32 to
            // 63.
            iOutcome |= ((long) (bRefArr[i] & 0xFF)) << (8 * (offset + 8 - 1 - i));
        }
        return iOutcome;
    }

    /**
     * 将字节数组按大端顺序转换为short型数据。
     */
    public static short byteToShortBigEndian(byte[] bRefArr, int offset) {
        short iOutcome = 0;
        for (int i = offset; i < offset + 2; i++) {
            // Each += narrows back to short, so bytes FF FE give -2, not 65534.
            iOutcome += (bRefArr[i] & 0xFF) << (8 * (offset + 2 - 1 - i));
        }
        return iOutcome;
    }

}
