/*
 * Holds one parsed variety; empty strings hide their views, and check mirrors one mask bit.
 */
package an.osintsev.bonrus;

class RaznovidList {

	String namerevers="";
	String nameavers="";
	String vf="";
	String fedorin="";
	String inforevers="";
	String infoavers="";
	String revers="";
	String avers="";
	boolean check=false;
}
