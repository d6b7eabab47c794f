/*
 * Plain data holder whose string fields start empty and whose time, price and quality start at
 * zero.
 */
package an.osintsev.bonrus;

class DisplayMonet {
	String messageCountry="";
    String messageUser="";
    String messageEmail="";
    String messageFoto="";
    String messageComment="";
    long messageTime=0;
    float messagePrice=0;
    String messageUid="";
    int Qulity=0;
}
