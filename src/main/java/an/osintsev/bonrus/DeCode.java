/*
 * Encodes text by XOR-ing its bytes with the key's bytes, repeating the key cyclically, then
 * Base64-encoding the result; decode reverses both steps. GetKey passes such an encoding to the
 * native GoKey from the loaded bonrus library.
 */
package an.osintsev.bonrus;

import android.util.Base64;

public class DeCode {
	  public static String encode(String content, String key) {
		return Base64.encodeToString(xor(content.getBytes(),key.getBytes()), Base64.DEFAULT);
	  }
	  public static  String decode(String content, String key) {
		return new String(xor(Base64.decode(content, Base64.DEFAULT),key.getBytes()));
	  }
	  private static byte[] xor(byte[] input, byte[] secret)
	  {
		final byte[] output = new byte[input.length];
		
		for (int i = 0; i < input.length; ++i) {
		  output[i] = (byte) (input[i] ^ secret[i%secret.length]);
		}
		return output;
	  }
	  private native static String GoKey(String key);
	  public static String GetKey(String seed, String key){
		return GoKey(encode(seed,key));
	  };
	  static{
		System.loadLibrary("bonrus");
	  };
}
