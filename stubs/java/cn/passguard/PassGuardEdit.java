// Stand-in for the PassGuard secure password field (cn.passguard.PassGuardEdit): an EditText with the members the
// pay library calls. No licence is valid here, so PassGuard's own keyboard never starts (its options are ignored) and
// the field takes the system keyboard, masked; what is read from it must match the match pattern or reads as empty,
// and leaves it only as an AES cipher under the cipher key. Its native library is stubs/native/PassGuard.c.
package cn.passguard;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.EditText;

public class PassGuardEdit extends EditText {
	public static final int KEY_NONE_CHAOS = 0;

	private boolean encrypt;
	private String cipherKey = "";
	private String matchRegex;
	private InputFilter lengthFilter = new InputFilter.LengthFilter(Integer.MAX_VALUE);
	private InputFilter inputFilter = lengthFilter;

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The licence check: no licence is valid here. */
	public static boolean setLicense(String license) {
		return false;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setCipherKey(String cipherKey) {
		this.cipherKey = cipherKey == null ? "" : cipherKey;
	}

	public void setEccKey(String eccKey) {
	}

	public void setMaxLength(int maxLength) {
		lengthFilter = new InputFilter.LengthFilter(maxLength);
		setFilters(new InputFilter[] { lengthFilter, inputFilter });
	}

	public void setClip(boolean clip) {
		setLongClickable(clip);
	}

	public void setButtonPress(boolean press) {
	}

	public void setButtonPressAnim(boolean anim) {
	}

	public void setReorder(int reorder) {
	}

	public void setWatchOutside(boolean watchOutside) {
	}

	/** Typed characters that don't match the pattern are dropped. */
	public void setInputRegex(final String regex) {
		inputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					if (String.valueOf(source.charAt(i)).matches(regex)) {
						kept.append(source.charAt(i));
					}
				}
				return kept.length() == end - start ? null : kept;
			}
		};
		setFilters(new InputFilter[] { lengthFilter, inputFilter });
	}

	/** What is read from the field reads as empty unless it matches the pattern. */
	public void setMatchRegex(String regex) {
		matchRegex = regex;
	}

	/** Without a licence PassGuard's keyboard doesn't start: the system keyboard types, masked. */
	public void initPassGuardKeyBoard() {
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public String getSM2SM4Ciphertext() {
		String text = content();
		if (!encrypt || text.isEmpty()) {
			return text;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest(cipherKey), "AES"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public String getMD5() {
		String text = content();
		if (text.isEmpty()) {
			return "";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest(text)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public int getLength() {
		return getText().length();
	}

	/** [0]: how many kinds of character (digits, letters, others) the input holds; 0 when empty. */
	public int[] getPassLevel() {
		String text = getText().toString();
		int kinds = (text.matches(".*[0-9].*") ? 1 : 0) + (text.matches(".*[a-zA-Z].*") ? 1 : 0)
				+ (text.matches(".*[^0-9a-zA-Z].*") ? 1 : 0);
		return new int[] { kinds };
	}

	private String content() {
		String text = getText().toString();
		return matchRegex == null || text.matches(matchRegex) ? text : "";
	}

	private static byte[] digest(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
