package com.belterio.ylwx.lshop.encryption;

/**
 * 
 * byte[]编码器
 * 
 */
public interface BinaryEncoder extends Encoder {

	/**
	 * 将byte[]编码成byte[]
	 * 
	 * @param array
	 *            byte[]数组
	 * @return 编码成的byte[]
	 * @throws EncoderException
	 *             无法编码异常
	 */
	public byte[] encode(byte[] array) throws EncoderException;
}
