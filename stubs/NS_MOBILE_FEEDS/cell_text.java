package NS_MOBILE_FEEDS;

/** Stand-in for the host's feed struct cell_text: the fields the editor reads and writes. */
public class cell_text implements java.io.Serializable {
    public String data = "";
    public int type;
}
