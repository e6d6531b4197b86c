/*
 * Converts blog content between serialized feed cells and the editor's tagged text.
 * getDetailContent decodes each cell into a line such as [img]…[/img] or [url]…[/url]. For the way
 * back, separateText cuts edited text at tag matches, getTextType classifies each piece, removeTag
 * strips its wrapper, and getCellFromTextList encodes each piece as one cell. Link and music
 * fields are joined with the separator ":-|^|-:" in both directions. A segment that cannot form
 * its cell stays a text cell that keeps its tags.
 */
package com.syteria.blogeditor.ui.global;

import NS_MOBILE_FEEDS.cell_detail_content;
import NS_MOBILE_FEEDS.cell_link;
import NS_MOBILE_FEEDS.cell_music;
import NS_MOBILE_FEEDS.cell_pic;
import NS_MOBILE_FEEDS.cell_text;
import NS_MOBILE_FEEDS.cell_video;
import NS_MOBILE_FEEDS.s_picdata;
import NS_MOBILE_FEEDS.s_picurl;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.runtime.utils.QZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CellToTextConverter {

    private static String TAG = "BlogEditor-CellToTextConverter";

    /**
     * Null or empty input yields "". Each byte array is decoded as a UTF-8 UniAttribute, and the
     * first key found, in the order text, pic, link, music, video, decides how it is rendered.
     */
    public static String getDetailContent(cell_detail_content detailContentCell) {
        String description = "";
        if (detailContentCell != null) {

           if (detailContentCell.detail_content != null && detailContentCell.detail_content.size() > 0) {

               ArrayList<byte[]> detailContentArrayList = detailContentCell.detail_content;
               
                boolean haveXuan = false;
                Object xuanItem = null;
               
                cell_text textitem = null;
                cell_link linkitem = null;
                cell_music musicitem = null;
                cell_video videoitem = null;
                ArrayList<Object> xuanContentItem = new ArrayList<Object>();
               
                int count = detailContentArrayList.size();
                for (int i = 0; i < count; i++) {

                    // Joins segments with newlines but adds none after the last one. With 3 cells,
                    // the ends are "\n", "\n", "".
                    String end = (i == count-1) ? "" : "\n";
                    
                    UniAttribute uniAttribute = new UniAttribute();
                    uniAttribute.setEncodeName("utf8");
                    uniAttribute.decode(detailContentArrayList.get(i));
                    
                    
                    if (uniAttribute.containsKey("enum_cell_text"))
                    {
                        textitem = (cell_text) uniAttribute.get("enum_cell_text");
                        
                        if (textitem != null) {
                            xuanContentItem.add(textitem);
                         // textitem -> String
                            if (textitem.type == 0) { 
                                description += textitem.data + end;
                            } else {
                                description += "[file]" + Uri.encode(textitem.data) + "[/file]" + end;
                            }
                        }
                    }
                    else if (uniAttribute.containsKey("enum_cell_pic"))
                    {
                        cell_pic picitem = (cell_pic) uniAttribute.get("enum_cell_pic");
                        
                        if (picitem.picdata != null && picitem.picdata.size() > 0) {
                            xuanContentItem.add(picitem);
                            
                            Map<Integer, s_picurl> photourl = picitem.picdata.get(0).photourl;
                            // Picks map key min(3, size-1). A 5-entry map gives key 3, and a
                            // 2-entry map gives key 1. A cell built by getCellFromTextList holds
                            // only key 0, so size is 0 and key 0 is used.
                            int size = photourl.size()-1;
                            
                            String url = photourl.get(Math.min(3, size)).url;
                            description += "[img]" + url + "[/img]" + end;
                        }
                    }
                    else if (uniAttribute.containsKey("enum_cell_link"))
                    {
                        linkitem = (cell_link) uniAttribute.get("enum_cell_link");
                        
                        UniAttribute uni=new UniAttribute();
                      
                        // Looks ahead one cell. When the next cell is music, this link is dropped,
                        // so a link followed by music renders only the music. On the last cell uni
                        // stays empty and the link is kept.
                        if (i + 1 < count)
                        {
                          uni.setEncodeName("utf8");
                          uni.decode(detailContentArrayList.get(i + 1));
                        }
    
                        if (linkitem != null && !uni.containsKey("enum_cell_music"))
                        {
                            xuanContentItem.add(linkitem);
                            // Writes three fields, text, url and post, which case 2 of
                            // getCellFromTextList splits back apart.
                            description += "[url]" + linkitem.data + ":-|^|-:"+ linkitem.url + ":-|^|-:" + linkitem.post + "[/url]" + end;
                        }
                    }
                    else if (uniAttribute.containsKey("enum_cell_music"))
                    {
                        musicitem = (cell_music) uniAttribute.get("enum_cell_music");
                        
                        xuanContentItem.add(musicitem);
                      //musicitem -> String
                        description += "[music]" + musicitem.musicid + ":-|^|-:" + musicitem.title + "[/music]" + end;
                    }
                    else if (uniAttribute.containsKey("enum_cell_video"))
                    {
                        videoitem = (cell_video) uniAttribute.get("enum_cell_video");
                        
                        xuanContentItem.add(videoitem);
                        
                        //videoitem -> String
                        QZLog.d(TAG, "VIDEO: " + videoitem.actionurl);
                        description += "[video]" + videoitem.actionurl + "[/video]" + end;
                    }
                    
                    if (haveXuan) {
                        xuanContentItem.add(xuanItem);
                        description += xuanItem.toString();
                    }
                   
                    //到这里detail流可以完整解析出来，把解析到的东西放到list里
                }
               
            }
        }
        return description;
    }
    
    /*
     *  0   TEXT
     *  1   IMG
     *  2   URL
     *  3   MUSIC
     *  4   VIDEO
     *  5   FILE/FOLDER
     */
    public static Integer getTextType(String str) {
        // Only the opening tag is checked, so "[img]abc" with no closing tag still returns 1. A
        // null string throws.
        return str.startsWith("[img]")   ? 1 :
               str.startsWith("[url]")   ? 2 :
               str.startsWith("[music]") ? 3 : 
               str.startsWith("[video]") ? 4 : 
               str.startsWith("[file]")  ? 5 : 0;
    }

    /**
     * Cuts by length only and does not check that the tags match. Example: "[img]a.png[/img]" has
     * length 16 > 5+6, giving substring(5, 10) = "a.png". "[img][/img]" has length 11, which is
     * not greater than 11, so it gives "".
     */
    public static String removeTag(String str, String st, String en) {
        int lst = st.length();
        int len = en.length();
        int lte = str.length();
        return (lte > lst+len) ? str.substring(lst, lte-len) : "";
    }

    public static ArrayList<byte[]> getCellFromTextList(ArrayList<String> sepText, SharedPreferences pref) {

        // Produces one encoded cell per input segment, in order. An exception stops the loop, and
        // the cells encoded so far are returned.
        ArrayList<byte[]> celltext = new ArrayList<byte[]>();
        byte[] cellitem;

        QZLog.d(TAG, "getCellFromTextList start");

        try {

            for (String txt : sepText) {

                UniAttribute uniAttribute = new UniAttribute();
                uniAttribute.setEncodeName("utf8");

                switch (getTextType(txt)) {

                    case 1: // IMG
                        txt = removeTag(txt, "[img]", "[/img]");
                        QZLog.d(TAG, "IMG: " + txt);
                        // Only an http-prefixed string or an existing local file becomes a picture
                        // cell. Anything else is kept as a text cell with its tags restored, so it
                        // survives a round trip.
                        if (!TextUtils.isEmpty(txt) && (txt.startsWith("http") || new File(txt).isFile())) {
                            cell_pic imgcell = new cell_pic();

                            s_picurl sp = new s_picurl();
                            sp.url = txt;

                            HashMap<Integer, s_picurl> spm = new HashMap<Integer, s_picurl>();
                            // Stores the URL under key 0 only, and that is the key
                            // getDetailContent reads back for such a cell.
                            spm.put(0, sp);

                            s_picdata spd = new s_picdata();
                            spd.photourl = spm;

                            ArrayList<s_picdata> spa = new ArrayList<s_picdata>();
                            spa.add(spd);

                            imgcell.picdata = spa;

                            uniAttribute.put("enum_cell_pic", imgcell);

                        } else { // addTextCell
                            cell_text ct = new cell_text();
                            ct.data = "[img]" + txt + "[/img]";
                            uniAttribute.put("enum_cell_text", ct);
                        }
                        
                        cellitem = uniAttribute.encode();
                        celltext.add(cellitem);
                        break;

                    case 2: // URL
                        txt = removeTag(txt, "[url]", "[/url]");
                        
                        String[] words = txt.split(Pattern.quote(":-|^|-:"));
                        
                        QZLog.d(TAG, "URL: " + txt);
                        
                        if (words.length >= 2 && words[1].startsWith("http")) {
                            cell_link cl = new cell_link();
                            cl.data = words[0];
                            cl.url = words[1];
                            cl.post = (words.length > 2) ? words[2] : "";
                            uniAttribute.put("enum_cell_link", cl);
                        } else { // addTextCell
                            cell_text ct = new cell_text();
                            ct.data = "[url]" + txt + "[/url]";
                            uniAttribute.put("enum_cell_text", ct);
                        }
                        
                        cellitem = uniAttribute.encode();
                        celltext.add(cellitem);
                        break;

                    case 3: // MUSIC
                        txt = removeTag(txt, "[music]", "[/music]");
                        
                        QZLog.d(TAG, "MUSIC: " + txt);
                        
                        String[] mCon = TextUtils.isEmpty(txt) ? null : txt.split(Pattern.quote(":-|^|-:"));
                        
                        // Needs exactly two parts, so a title that itself contains the separator
                        // falls back to a text cell.
                        if (mCon != null && mCon.length == 2) {
                            cell_music cm = new cell_music();
                            cm.musicid = mCon[0];
                            cm.title = mCon[1];
                            uniAttribute.put("enum_cell_music", cm);
                        } else { // addTextCell
                            cell_text ct = new cell_text();
                            ct.data = "[music]" + txt + "[/music]";
                            uniAttribute.put("enum_cell_text", ct);
                        }
                        
                        cellitem = uniAttribute.encode();
                        celltext.add(cellitem);
                        break;
                        
                    case 4: // VIDEO
                        txt = removeTag(txt, "[video]", "[/video]");
                        
                        QZLog.d(TAG, "VIDEO: " + txt);
                        
                        // Any non-empty string is taken as the video URL. Only an empty body
                        // becomes text.
                        if (!TextUtils.isEmpty(txt)) {
                            cell_video cv = new cell_video();
                            cv.actionurl = txt;
                            uniAttribute.put("enum_cell_video", cv);
                        } else { // addTextCell
                            cell_text ct = new cell_text();
                            ct.data = "[video]" + txt + "[/video]";
                            uniAttribute.put("enum_cell_text", ct);
                        }
                        
                        cellitem = uniAttribute.encode();
                        celltext.add(cellitem);
                        break;
                        
                    case 5: // LOCAL FILE OR FOLDER
                        
                        txt = removeTag(txt, "[file]", "[/file]");
                        
                        QZLog.d(TAG, "FILE: " + txt);

                        if (!TextUtils.isEmpty(txt)) {
                            cell_text cf = new cell_text();
                            cf.data = Uri.decode(txt);
                            // Type 1 marks the text as a file entry, so getDetailContent wraps it
                            // in [file] again.
                            cf.type = 1;
                            uniAttribute.put("enum_cell_text", cf);
                        } else { // addTextCell
                            cell_text ct = new cell_text();
                            ct.data = "[file]" + txt + "[/file]";
                            uniAttribute.put("enum_cell_text", ct);
                        }
                        
                        cellitem = uniAttribute.encode();
                        celltext.add(cellitem);
                        break;
                        
                    default: // TEXT
                        QZLog.d(TAG, "TEXT: " + txt);

                        cell_text ct = new cell_text();
                        ct.data = txt;

                        uniAttribute.put("enum_cell_text", ct);
                        cellitem = uniAttribute.encode();
                        celltext.add(cellitem);
                        break;
                }
            }
        } catch (Exception e) {
            QZLog.d(TAG, "TEXT: getCellFromTextList error: " + e.getMessage());
        }
        
        return celltext;
    }

    /**
     * Collects the start and end of every match from the five tag patterns, adds 0 and the text
     * length, sorts them, and cuts between neighbouring points. Example: a match spanning 2 to 14
     * in a 16-character text gives points {0, 2, 14, 16} and the segments [0,2), [2,14) and
     * [14,16). Matches that touch share a point because the set removes duplicates.
     */
    public static ArrayList<String> separateText(String text) {

        ArrayList<String> textList = new ArrayList<String>();
        HashSet<Integer> breakpoints = new HashSet<Integer>();

        Matcher m = RichEditText.URL_PATTERN.matcher(text);
        
        while (m.find()) {
            breakpoints.add(m.start());
            breakpoints.add(m.end());
        }
        
        m = RichEditText.IMG_PATTERN.matcher(text);
        while (m.find()) {
            breakpoints.add(m.start());
            breakpoints.add(m.end());
        }
        
        m = RichEditText.MUSIC_PATTERN.matcher(text);
        while (m.find()) {
            breakpoints.add(m.start());
            breakpoints.add(m.end());
        }
        
        m = RichEditText.VIDEO_PATTERN.matcher(text);
        while (m.find()) {
            breakpoints.add(m.start());
            breakpoints.add(m.end());
        }
        
        m = RichEditText.FILE_PATTERN.matcher(text);
        while (m.find()) {
            breakpoints.add(m.start());
            breakpoints.add(m.end());
        }

        breakpoints.add(0);
        breakpoints.add(text.length());

        TreeSet<Integer> ts = new TreeSet<Integer>(breakpoints);

        Iterator<Integer> it = ts.iterator();

        int next, poi = 0;

        while (it.hasNext()) {
            next = it.next();
            // Skips point 0 so the first cut starts at poi = 0. Empty text gives only the point 0,
            // so the list stays empty.
            if (next > 0) {
                String subText = text.substring(poi, next);
                textList.add(subText);
                poi = next;
            }
        }

        return textList;

    }
}
