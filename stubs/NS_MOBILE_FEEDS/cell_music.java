package NS_MOBILE_FEEDS;

/** Stand-in for the host's feed struct cell_music: the fields the editor reads and writes. */
public class cell_music implements java.io.Serializable {
    public String musicid = "";
    public String title = "";
}
