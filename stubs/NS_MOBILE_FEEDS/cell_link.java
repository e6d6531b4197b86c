package NS_MOBILE_FEEDS;

/** Stand-in for the host's feed struct cell_link: the fields the editor reads and writes. */
public class cell_link implements java.io.Serializable {
    public String data = "";
    public String url = "";
    public String post = "";
}
