package NS_MOBILE_FEEDS;

import java.util.ArrayList;

/** Stand-in for the host's feed struct cell_pic: the fields the editor reads and writes. */
public class cell_pic implements java.io.Serializable {
    public ArrayList<s_picdata> picdata;
}
