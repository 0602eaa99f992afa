/*
 * Plain RSA built on BigInteger: a message becomes a number, is raised to a power mod n, and is
 * turned back into bytes. encrypt packs the string's bytes little-endian and returns hex. The
 * decrypt overloads take a hex string, a BigInteger or big-endian bytes and unpack the result by
 * repeated division by 256. Errors are swallowed: the string methods return "" and the byte method
 * returns null.
 */
package com.taobao.mteam.ibeacon;

import java.math.BigInteger;

public class Rsa {
	public static String decrypt(BigInteger dtInteger, BigInteger d, BigInteger n) {
		String s = "";
		
		try {
			BigInteger mtInteger = dtInteger.modPow(d, n);
			StringBuilder sb = new StringBuilder();
			BigInteger perbyte = new BigInteger("256");
			
			// The loop stops once the value reaches zero, so high-order zero bytes are not
			// recovered; e.g. 0x4241 yields 'A' then 'B'.
			while(mtInteger.bitCount() > 0) {
				BigInteger[] temp = mtInteger.divideAndRemainder(perbyte);
				mtInteger = temp[0];
				
				int remainder = temp[1].intValue(); 
				// Each byte becomes one char from 0 to 255, so multi-byte characters produced by
				// getBytes come back as separate chars.
				sb.append((char)remainder);
			}
			s = sb.toString();
		}catch (Exception e) {	}
	
		return s;
	}
	
	public static String decrypt(String dt, BigInteger d, BigInteger n) {
		String s = "";
		
		try {
			BigInteger dtInteger = new BigInteger(dt, 16);
			s = decrypt(dtInteger, d, n);
		}catch (Exception e) {	}
	
		return s;
	}

	public static String encrypt(String mt, BigInteger e, BigInteger n) {
		String s = "";
		
		try {
			byte[] bytes = mt.getBytes();
			
			// little-endian: the first byte is the least significant
			BigInteger mtInteger = new BigInteger("0");
			BigInteger perbyte = new BigInteger("256");
			BigInteger placeholder = new BigInteger("1");	
			
			for(int i=0; i<bytes.length; i++) {
				// The mask reads bytes as 0-255; "AB" gives 0x41 + 0x42*256 = 0x4241.
				mtInteger = mtInteger.add((new BigInteger(Integer.valueOf(bytes[i] & 0xFF).toString())).multiply(placeholder));
				placeholder = placeholder.multiply(perbyte);
			}
			BigInteger dtInteger = mtInteger.modPow(e, n);
			s = dtInteger.toString(16);
		}catch(Exception e1) {
			
		}
		return s;
	}
	
	public static byte[] decrypt(byte[] encrypted, BigInteger d, BigInteger n) {
		byte[] bs = null;
		try {
			// This constructor reads the array big-endian as two's complement, so a set top bit in
			// the first byte makes the value negative.
			BigInteger dtInteger = new BigInteger(encrypted);
			
			BigInteger mtInteger = dtInteger.modPow(d, n);
			
			bs = new byte[16];
			BigInteger perbyte = new BigInteger("256");
			
			// Writes at most 16 bytes, least significant first; slots that are not reached stay
			// zero.
			for(int i=0; mtInteger.bitCount() > 0 && i<16; i++) {
				BigInteger[] temp = mtInteger.divideAndRemainder(perbyte);
				mtInteger = temp[0];
				
				int remainder = temp[1].intValue(); 
				
				bs[i] = (byte)remainder;
			}
		}catch (Exception e) {
			bs = null;
		}

		return bs;
	}

	/**
	 * Reverses the bytes and puts a zero byte in front, e.g. {1,2,3} becomes {0,3,2,1}; the
	 * leading zero keeps BigInteger(byte[]) non-negative.
	 */
	public static byte[] byteReverse(byte[] origByte) {
		byte[] ret = new byte[origByte.length + 1];
		ret[0] = 0;
		for (int i = 1; i <= origByte.length; i++) {
			ret[i] = origByte[origByte.length - i];
		}
		return ret;
	}
}
