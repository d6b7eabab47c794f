/*
 * Holds a set of values (my_count, my_quality, my_comment, my_price and my_raznovid), which the
 * constructor sets to zero or empty strings.
 */
package an.osintsev.bonrus;

class BackupMonet {

        Integer my_count;
        Integer my_quality;
        String my_comment;
        String my_price;
        Integer my_raznovid;

        BackupMonet(){
            my_count = 0;
            my_quality = 0;
            my_comment = "";
            my_price = "";
            my_raznovid = 0;
        }
}
