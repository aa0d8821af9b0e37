package com.belterio.ylwx.lshop.encryption;

/**
 * 译码器接口
 * 
 */
public interface Decoder {

	/**
	 * 将Object类型的数据译码
	 * 
	 * @param source
	 *            需要译码的Object类型的数据
	 * @return 被译码的Object类型的数据
	 * @throws DecoderException
	 *             无法译码的异常
	 */
	Object decode(Object source) throws DecoderException;
}
