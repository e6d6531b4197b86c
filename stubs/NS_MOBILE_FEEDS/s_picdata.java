package NS_MOBILE_FEEDS;

import java.util.Map;

/** Stand-in for the host's feed struct s_picdata: the fields the editor reads and writes. */
public class s_picdata implements java.io.Serializable {
    public Map<Integer, s_picurl> photourl;
}
