package com.belterio.ylwx.lshop.encryption;

/**
 * 
 * byte[]译码器
 * 
 */
public interface BinaryDecoder extends Decoder {

	/**
	 * 将byte[]译码，结果以byte[]返回
	 * 
	 * @param array
	 *            一个需要译码的byte[]
	 * @return 一个译码的byte[]
	 * @throws DecoderException
	 *             译码失败异常
	 */
	public byte[] decode(byte[] array) throws DecoderException;
}
