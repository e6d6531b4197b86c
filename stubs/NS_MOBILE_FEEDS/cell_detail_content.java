package NS_MOBILE_FEEDS;

import java.util.ArrayList;

/** Stand-in for the host's feed struct cell_detail_content: the fields the editor reads and writes. */
public class cell_detail_content implements java.io.Serializable {
    public ArrayList<byte[]> detail_content;
}
