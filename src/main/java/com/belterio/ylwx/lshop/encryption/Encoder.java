package com.belterio.ylwx.lshop.encryption;

/**
 * 编码接口
 * 
 */
public interface Encoder {

	/**
	 * 将Object类型的数据编码
	 * 
	 * @param source
	 *            需要编码的Object类型数据
	 * @return 被编码的Object数据
	 * @throws EncoderException
	 *             无法编码异常
	 */
	Object encode(Object source) throws EncoderException;
}
