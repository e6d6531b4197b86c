package NS_MOBILE_FEEDS;

/** Stand-in for the host's feed struct cell_video: the fields the editor reads and writes. */
public class cell_video implements java.io.Serializable {
    public String actionurl = "";
}
