package NS_MOBILE_FEEDS;

/** Stand-in for the host's feed struct s_picurl: the fields the editor reads and writes. */
public class s_picurl implements java.io.Serializable {
    public String url = "";
}
