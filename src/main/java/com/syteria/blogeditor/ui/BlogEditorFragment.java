/*
 * Runs a rich-text blog editor screen. It binds a title field, a rich body field, an emotion panel
 * and a toolbar, reacts to their clicks and to results of screens it starts, and keeps the entry
 * in the shared draft record from DraftDB. The body holds plain text mixed with bracket tags such
 * as [img]path[/img], [url]…[/url], [music], [video] and [file], and pictures, mentions and
 * filtered images are inserted by editing those tags in place. On publish, the body is split into
 * pieces, getCellFromTextList encodes each piece as a cell, and the cell list goes back to the
 * caller in a result Intent; getDetailContent turns stored cells back into tagged text when an
 * entry is loaded. init looks views up through mActivity, so it runs from onActivityCreated.
 * Content is first filled on the first window focus change and filled again when the draft list
 * returns.
 */
package com.syteria.blogeditor.ui;

import NS_MOBILE_FEEDS.cell_detail_content;
import NS_MOBILE_FEEDS.cell_link;
import NS_MOBILE_FEEDS.cell_music;
import NS_MOBILE_FEEDS.cell_pic;
import NS_MOBILE_FEEDS.cell_text;
import NS_MOBILE_FEEDS.cell_video;
import NS_MOBILE_FEEDS.s_picdata;
import NS_MOBILE_FEEDS.s_picurl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.jce.wup.UniAttribute;
import com.syteria.blogeditor.ui.global.CellToTextConverter;
import com.syteria.blogeditor.ui.global.ClickReportConfig;
import com.syteria.blogeditor.ui.global.EditorConstant;
import com.syteria.blogeditor.ui.global.StringUtil;
import com.syteria.blogeditor.ui.util.DraftDB;
import com.syteria.blogeditor.ui.util.DraftDBCache;
import com.syteria.blogeditor.ui.widget.BlogImageSpan;
import com.syteria.blogeditor.ui.widget.DraftFragment;
import com.syteria.blogeditor.ui.widget.EditorBaseFragment;
import com.syteria.blogeditor.ui.widget.RichEditText;
import com.syteria.proxy.feedcomponent.model.User;
import com.syteria.runtime.utils.QZLog;
import com.qzonex.app.QzoneApi;
import com.qzonex.app.QzoneIntent;
import com.qzonex.component.business.tools.JceEncoder;
import com.qzonex.component.report.click.ClickReport;
import com.qzonex.proxy.photo.model.PhotoCacheData;
import com.qzonex.widget.emon.widget.EmoView;
import com.tencent.component.app.common.ParcelableWrapper;
import com.tencent.component.media.image.ImageLoader;
import com.tencent.component.utils.image.LocalImageInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Fields such as mActivity, mContext, oriBlog, mCache, mTitleView, isPressing and the MAX_ limits
 * are inherited from EditorBaseFragment and used here as they stand.
 */
public class BlogEditorFragment extends EditorBaseFragment {

    /**
     * Set to true on touch down and false on touch up by _btn_touch_listenner; nothing else in
     * this class writes it.
     */
    public Boolean isBtnPressing = false;
    /**
     * Guard for onWindowFocusChanged, so the editor content and image size setup run on the first
     * focus change only.
     */
    public Boolean isInitEnd = false;


    // UI elements
    protected Button          mBack;
    protected Button          mPublish;
    protected ImageView       mPhoto;
    protected ImageView       mEmotion;
    protected ImageView       mAt;
    protected TextView        mImm;
    protected TextView        mPrivate;
    protected ImageView       mPrivIcon;
    protected TextView        mDraft;
    protected EditText        mTitle;
    protected RichEditText    mText;
    protected EmoView         mEmoPanel;
    protected ScrollView      mScroll;
    protected RelativeLayout  mPrivateTooBar;

    /**
     * Users picked for specified-friends visibility. It is refilled from the permission screen
     * result (capped at PERMISSION_NUM) or rebuilt from the draft's stored uins. Publishing sends
     * their uins as spec_uins.
     */
    public ArrayList<User> mPrivUinList = new ArrayList<User>();

    /**
     * The layout is inflated without a parent. The widgets are later found through mActivity in
     * getElementsFromView, not through this returned view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.editor_main_fragment, null);

        return mainView;
    }

    public void onResume(){
        super.onResume();
        // Refreshes the draft counter each time the screen returns, for example after the draft
        // list closes.
        adjustDraftNum();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLog("onActivityCreated");
        
        // init finds the views, attaches listeners, applies settings and styles the views, in that
        // order. Listeners and styling dereference the fields that getElementsFromView fills, so
        // it must come first.
        init();
        setStatusBarDarkMode(true, getActivity());
    }

    private void init() {
        getElementsFromView();
        initElementsListenner();
        initSettings();
        initViewsProperty();
    }

    /**
     * Shows the drafts button with the count in brackets when DraftDB holds at least one draft,
     * and hides it otherwise. The result lets the focus listener decide whether the tool line can
     * be hidden as well.
     */
    private boolean adjustDraftNum() {
        int draftNum = DraftDB.getInstance().draftNum();
        boolean hasDrafts = false;
        if (draftNum > 0) {
            mDraft.setText("草稿箱(" + draftNum + ")");
            mDraft.setVisibility(View.VISIBLE);
            hasDrafts = true;
        } else {
            mDraft.setVisibility(View.GONE);
        }
        return hasDrafts;
    }


    public void onPause() {
        showLog("onPause");

        // The keyboard and emotion panel are closed before the base class pauses, so neither stays
        // open over the next screen.
        dismissInputMothed(mText);
        hideEmoPanel();

        super.onPause();
    }

    public void onDestroy() {
        showLog("onDestroy");
        super.onDestroy();
    }

    // get UI element from layout
    private void getElementsFromView(){

        // Every id must exist in the activity's current layout. A missing id leaves the field
        // null, and later listener setup would throw.
        mBack      = mActivity.findViewById(R.id.btn_back);
        mPublish   = mActivity.findViewById(R.id.btn_publish);
        mTitleView  = mActivity.findViewById(R.id.bar_title);
        mPhoto     = mActivity.findViewById(R.id.btn_photo);
        mEmotion   = mActivity.findViewById(R.id.btn_emotion);
        mAt        = mActivity.findViewById(R.id.btn_at);
        mImm       = mActivity.findViewById(R.id.btn_imm);
        mDraft     = mActivity.findViewById(R.id.btn_draft);
        mTitle     = mActivity.findViewById(R.id.text_title);
        mText      = mActivity.findViewById(R.id.text_content);
        mScroll    = mActivity.findViewById(R.id.ScrollViewBlogEdit);
        mPrivate   = mActivity.findViewById(R.id.priv_text);
        mPrivIcon  = mActivity.findViewById(R.id.priv_icon);
        mEmoPanel  = mActivity.findViewById(R.id.panel_emo);
        mPrivateTooBar = mActivity.findViewById(R.id.private_tool_bar);

    }

    // set UI element listenner
    private void initElementsListenner() {

        // The draft button uses an inline listener; the other buttons use the listener fields
        // declared further down.
        mBack.setOnClickListener(_back_listenner);
        mPublish.setOnClickListener(_publish_listenner);
        mPhoto.setOnClickListener(_photo_listenner);
        mEmotion.setOnClickListener(_emotion_listenner);
        mAt.setOnClickListener(_at_listenner);
        mImm.setOnClickListener(_imm_listenner);
        mDraft.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                onDraftClicked();
            }
        });
        mPrivate.setOnClickListener(_private_listenner);
        mScroll.setOnTouchListener(scrollViewOntouch);

        // Touching either text field hides the emotion panel. The listener returns false, so the
        // field still handles the touch normally.
        mTitle.setOnTouchListener(onInputTouch);
        mText.setOnTouchListener(onInputTouch);

        mText.setOnKeyListener(contentKeyListener);
        mTitle.setOnKeyListener(titleKeyListener);



        // Both watchers come from the base class and react to title edits and to body
        // character-count changes.
        mTitle.addTextChangedListener(new EditorBaseFragment.TitleTextWatcher());
        mText.setOnTextCountChangeListener(new EditorBaseFragment.TextCounter());


        // One focus listener serves both fields and tells them apart by view id.
        mText.setOnFocusChangeListener(textFocusListener);
        mTitle.setOnFocusChangeListener(textFocusListener);


    }

    private void initSettings() {
        // Gives the rich field a back reference to this fragment. mText may call back into public
        // methods here, such as isPositionAtSpan or fixTitleContent.
        mText.setFragment(this);
        mText.setImgSize(0);
    }

    /**
     * Sends one click report under the blog-editor sub-action. The button string says which path
     * (new or edit) was taken.
     */
    private void reportClick(String button){
        ClickReport.g().report(ClickReportConfig.ACTION_ADD_BTN, ClickReportConfig.SUBACTION_BLOG_EDITOR, button);
    }

    // event response
    public void onBackClicked(){

        // Closes the keyboard and panel, marks the current draft with mVerify = 1 and stores it.
        // It then removes the draft and finishes if the body is empty, or shows the save-draft
        // dialog otherwise. If DraftDB has no draft record, it returns without finishing.
        showLog("onBackClicked");

        if (mActivity == null) return;
        dismissInputMothed(mText);
        hideEmoPanel();
        DraftDBCache cache = DraftDB.getInstance().getDraft();
        if (cache == null) return;
        cache.mVerify = 1;
        DraftDB.getInstance().insertBlog(cache);

        // 正文为空时直接退出，否则提示保存草稿
        if (  mText.getText() == null || TextUtils.isEmpty(mText.getText().toString())  )  {
            removeDraft();
            mActivity.finish();
        } else {
            showDraftDialog();
        }
    }
    public void onPublishClicked() {
        showLog("onePublishClicked");
        // Validation runs first and shows its own tip on failure, so publish stops silently here.
        Boolean isTextOK = isContentAllRight();
        if (!isTextOK) return;
        if (mTitle.getText() == null || mText.getText() == null) return;

        // text separation
        String title = StringUtil.filterText(mTitle.getText().toString());
        // The body is only trimmed, while the title goes through StringUtil.filterText. Tags
        // inside the body are kept so separateText can find them.
        String text = mText.getText().toString().trim();
        // separateText splits the body into pieces. Each piece becomes exactly one encoded cell,
        // in body order.
        ArrayList<String> separationText = CellToTextConverter.separateText(text);
        ArrayList<byte[]> cellText = getCellFromTextList(separationText, null);

        // An empty title is replaced by one derived from the body pieces, limited to
        // RichEditText.TITLE_LENGTH.
        if(TextUtils.isEmpty(title)) {
            title = mText.getDefaultTitle(separationText, RichEditText.TITLE_LENGTH);
        }

        cell_detail_content detail = new cell_detail_content();
        detail.detail_content = cellText;
        // The cell list is wrapped in a cell_detail_content and encoded to bytes. This is the same
        // structure that initEditorContent decodes with JceEncoder.decodeWup.
        byte[] blogdetail = JceEncoder.encodeWup(detail);

        ArrayList<Long> specUins = new ArrayList<Long>();
        for (User user : mPrivUinList) {
            specUins.add(user.uin);
        }

        Intent data = new Intent();
        DraftDBCache cache = DraftDB.getInstance().getDraft();
        if (cache == null) return;

        // An entry with no server id is new. It gets a client key in the form uin_millis_uuid,
        // generated by generateClientFakeKey.
        if (TextUtils.isEmpty(cache.mId)) {
            cache.mClientKey = generateClientFakeKey();
        }

        data.putExtra("blog_title", title);
        data.putExtra("blog_detail_data", blogdetail);
        // Permission mode 0 is sent as 1, so the caller never receives 0 as right_value.
        data.putExtra("right_value", cache.mMode != 0 ? cache.mMode : 1);
        data.putExtra("spec_uins", specUins);
        data.putExtra("blog_id", cache.mId);
        data.putExtra("blog_ugckey", cache.mUGCKey);
        data.putExtra("blog_clientkey", cache.mClientKey);
        mActivity.setResult(Activity.RESULT_OK, data);

        // The draft is fetched again after the result is set and marked with mSend = 1 before
        // finishing, so the stored record shows it was handed off for sending.
        cache = DraftDB.getInstance().getDraft();
        if (cache == null) return;
        cache.mSend = 1;
        DraftDB.getInstance().insertBlog(cache);

        mActivity.finish();
    }
    /**
     * Joins the account uin, the current epoch milliseconds and a random UUID with underscores.
     * The UUID part keeps keys distinct even within the same millisecond.
     */
    private static String generateClientFakeKey() {
        return QzoneApi.getUin() + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
    }
    protected void clear() {
        super.clear();
        mTitle.setText("");
        mText.setText("");
    }
    /**
     * Returns true only when the picker was opened. The photo listener uses this to decide whether
     * to close the keyboard and panel.
     */
    public Boolean onPhotoClicked() {
        showLog("onPhotoClicked");
        Boolean shown = false;
        if (mText.getImgsNum() >= MAX_PIC_NUM) {
            showTips(String.format("您上传的图片数量不能超过%d张，请编辑后再试。", MAX_PIC_NUM));
            shown = false;
        } else {
            onLocalAndNetworkAlbumClicked();
            shown = true;
        }

        return shown;
    }

    /**
     * The picker limit is the number of images still allowed. For example, with three images
     * already in the body it may return MAX_PIC_NUM - 3.
     */
    public void onLocalAndNetworkAlbumClicked(){
        showLog("onLocalAndNetworkAlbumClicked");

        Intent intent = QzoneIntent.newIntent(mContext, 12);
        intent.putExtra(QzoneIntent.EXTRA_LOCAL_MAX_COUNT, MAX_PIC_NUM - mText.getImgsNum());
        // The album option and its count are passed only when mQzoneAlbumNum is positive.
        if(mQzoneAlbumNum<=0){
            intent.putExtra("SelectPhotoTask_show_qzone_album", false);
        }else{
            intent.putExtra("SelectPhotoTask_show_qzone_album", true);
            intent.putExtra("SelectPhotoTask_qzone_album_num", mQzoneAlbumNum);
        }

        startActivityForResult(intent, EditorConstant.REQUEST_LOCAL_NETWORK_ALBUM);
    }
    public void onAtClicked() {
        showLog("onAtClicked");

        // The limit check uses the mentions already counted in the body, so the picker is not
        // opened when no slot is left.
        if((MAX_AT_NUM - mText.getAtNum()) <= 0){
            showTips(String.format("日志@的人数不能超过%d人", MAX_AT_NUM));
        } else {
            hideEmoPanel();

            Intent intent = QzoneIntent.newIntent(mContext, 9);
            startActivityForResult(intent, EditorConstant.REQUEST_AT_VIEW);
        }
    }
    public void onEmotionClicked() {
        showLog("onEmotionClicked");
        // When the panel is hidden, the keyboard is dismissed and the panel is shown 50 ms later
        // through a Handler. When the panel is visible, it is hidden and the keyboard is requested
        // instead.
        if (mEmoPanel.getVisibility() == View.GONE) {
            dismissInputMothed(mText);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showEmoPanel();
                }
            }, 50);
        } else {
            hideEmoPanel();
            showInputMothed(mText);
        }
    }

    public void onImmClicked() {
        showLog("onImmClicked");

        dismissInputMothed(mText);
        hideEmoPanel();
    }

    public void onPermissionClicked() {
        // The current permission mode comes from the draft, defaulting to 0 when no draft exists,
        // and is passed to the permission screen with the cap and the current user list.
        DraftDBCache db = DraftDB.getInstance().getDraft();
        int mode = db == null ? 0 : db.mMode;
        showLog("onPermissionClicked");

        Intent intent = QzoneIntent.newIntent(mActivity, 11);
        intent.putExtra("permission_code", mode);
        intent.putExtra("key_max_select_count", PERMISSION_NUM);
        ParcelableWrapper.putArrayListToIntent(intent, "uin_list", mPrivUinList);

        startActivityForResult(intent, EditorConstant.REQUEST_PERMISSION_VIEW);
    }

    public void onDraftClicked(){
        // The current text is saved before the draft list opens, so it appears there. Its result
        // reloads the editor.
        saveDraft(false);
        // Opens the draft list fragment; its OK result is handled in onActivityResult under
        // REQUEST_OPEN_DRAFT.
        startActivityForResult(DraftFragment.class, null, EditorConstant.REQUEST_OPEN_DRAFT);
    }

    // override onBackPressed
    public boolean onBackPressed() {
        // Back is always reported as consumed. Closing then depends on onBackClicked, which may
        // show a dialog instead of finishing.
        onBackClicked();
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only RESULT_OK results are dispatched. Cancelled results and any other result code are
        // ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        } else if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case EditorConstant.REQUEST_WATER_CAMERA:
                    _result_from_water_camera(data);
                    break;
                case EditorConstant.REQUEST_AT_VIEW:
                    _result_from_at(data);
                    break;
                case EditorConstant.REQUEST_PHOTO_FILTER:
                    _result_from_filter(data);
                    break;
                case EditorConstant.REQUEST_PERMISSION_VIEW:
                    _result_from_permission(data);
                    break;
                // One album result can carry both local images and a network image. Local images
                // are inserted first, then the network image at the updated cursor. A failure in
                // the network step is logged and does not undo the local insert.
                case EditorConstant.REQUEST_LOCAL_NETWORK_ALBUM:
                    _result_from_local_album(data);
                    String url = data.getStringExtra(QzoneIntent.EXTRA_NETWORK_OUT_IMAGE);
                    if ( !TextUtils.isEmpty(url) ) {
                        try {
                            _result_from_network_album(data);
                        } catch (Exception e) {
                            showLog("_result_from_network_album error");
                        }
                    }
                    break;
                case EditorConstant.REQUEST_OPEN_DRAFT:
                    // Reloads the editor from oriBlog and the current draft after the draft list
                    // returns with OK.
                    initEditorContent();
                default:
                    break;
            }
        }
    }

    /**
     * Content loading is deferred to the first focus gain. isInitEnd ensures later focus changes
     * do not reload and overwrite what the user typed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(!isInitEnd){
            isInitEnd = true;
            if(mText!=null){
                mText.setImgSize(0);
                initEditorContent();
            }
        }
    }


    public void saveDraft(boolean saveMode) {

        // Nothing is saved after the editor has been cleared.
        if ( mCleared ) return;

        Editable title = mTitle.getText();
        Editable text = mText.getText();

        //文本没内容，无需保存
        if (title == null || text == null) return;

        DraftDBCache cache = DraftDB.getInstance().getDraft();
        if ( cache == null ) return;
        cache.mTitle = title.toString();
        cache.mContent = text.toString();
        // saveMode marks the record with mSend = 2. Saving from the draft button passes false and
        // leaves mSend unchanged.
        if (saveMode) {
            cache.mSend = 2;
        }
        DraftDB.getInstance().insertBlog(cache);
    }

    // 初始化文本
    public void writeEditorText(String tit, String con, Boolean isSupportEmpty) {
        // isSupportEmpty lets an empty or null string overwrite a field. Without it, empty values
        // leave the current text in place. The privacy controls are then rebuilt from the draft
        // record.
        if(!TextUtils.isEmpty(tit) || isSupportEmpty)
            mTitle.setText(tit);
        if(!TextUtils.isEmpty(con) || isSupportEmpty)
            mText.setText(con);

        mText.requestFocus();
        resetPrivList();
    }


    //soft keyboard
    public void onSoftKeyboardShown(boolean isShowing){
        // When the keyboard is up, the privacy bar gives way to the keyboard-toggle button. When
        // it goes down, the bar returns only if the emotion panel is also closed, since
        // showEmoPanel hides the bar too.
        super.onSoftKeyboardShown(isShowing);
        if(isShowing){
            hidePrivBar();
        }else {
            if(mEmoPanel.getVisibility() == View.GONE)
                showPrivBar();
        }
    }

    // publish status
    public void setPublishStatus(Boolean isEnable) {
        // Publish is enabled exactly when the body has at least one non-whitespace character.
        mPublish.setEnabled(mText.getText()!=null&&mText.getText().toString().trim().length()>0);
    }

    // show and hide
    private void showEmoPanel(){
        // The privacy bar is hidden and the emotion button switches to the keyboard icon while the
        // panel is open; hideEmoPanel restores the icon.
        hidePrivBar();
        mEmoPanel.setVisibility(View.VISIBLE);
        mEmotion.setImageResource(R.drawable.qz_selector_keyboard_pack);
        // Scrolling the cursor into view is delayed by 100 ms, after the panel has been made
        // visible.
        mEmoPanel.postDelayed(new Runnable(){
            public void run(){
                mText.bringPointIntoView(mText.getSelectionEnd());
            }
        }, 100);
    }
    private void hideEmoPanel(){
        // Returns early when the views are not bound yet, because onPause and the back path call
        // this even if init never ran.
        if (this.mEmoPanel == null || mEmotion == null)
            return;
        mEmotion.setImageResource(R.drawable.qz_selector_emo_pack);
        mEmoPanel.setVisibility(View.GONE);
    }

    private void hidePrivBar(){
        // The keyboard-toggle button and the privacy bar are shown alternately; showPrivBar
        // reverses both.
        mImm.setVisibility(View.VISIBLE);
        mPrivateTooBar.setVisibility(View.GONE);
    }
    private void showPrivBar(){
        mImm.setVisibility(View.GONE);
        mPrivateTooBar.setVisibility(View.VISIBLE);
    }

    // result from other activity
    private void _result_from_at(Intent data){
        // Builds one mention string per returned user whose uin is non-zero and whose nickname is
        // present, joins them, and inserts the result at the cursor. A space is added after the
        // mentions when the body was empty.
        showLog("_result_from_at");
        String str = "";
        Bundle bd = data.getExtras();
        if(bd==null){
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Returns without changes when the list is missing or empty.
        ArrayList<User> list_user = ParcelableWrapper.getArrayListFromBundle(bd, "key_at_list");
        if(list_user != null && list_user.size()>0){
            for(User user: list_user){
                if(user.uin!=0 && user.nickName!=null){
                    stringBuilder.append(buildAtString(user.uin, user.nickName));
                }
            }
        } else
            return ;

        str = stringBuilder.toString();

        if (!TextUtils.isEmpty(str)&&mText!=null){
            Editable edit = mText.getEditableText();
            if (edit != null) {            	
            	if(edit.length() == 0)
            		str += " ";
                mText.getEditableText().insert(mText.getSelectionStart(), str);
            }
            mText.requestFocus();
        }
    }

    /**
     * Each non-empty local path becomes an image tag block from changeToImgTabUrl. The blocks are
     * joined and inserted at the cursor, and the cursor is placed right after them.
     */
    private void _result_from_local_album(Intent data) {
        showLog("_result_from_local_album");
        ArrayList<LocalImageInfo> imageInfos = data.getParcelableArrayListExtra(QzoneIntent.EXTRA_LOCAL_OUT_IMAGES);
        if(imageInfos != null){
            StringBuilder imagePath = new StringBuilder();
            for( LocalImageInfo imageInfo : imageInfos){
            	if(!TextUtils.isEmpty(imageInfo.getPath()))
                	imagePath.append(changeToImgTabUrl(imageInfo.getPath()));
            }
            String span = imagePath.toString();
            if(!TextUtils.isEmpty(span)){
                try {
                    int cStart = mText.getSelectionStart();
                    Editable edit = mText.getText();
                    if(edit!=null){
                    	// A space is inserted, the tags go in front of it, and the space is then
                    	// deleted. For example, with cStart 5 and a 20-character span, the space
                    	// lands at 5, moves to 25, and is removed from 25 to 26. The cursor ends
                    	// at 25.
                    	mText.getText().insert(cStart, " ");
                        mText.getText().insert(cStart, span);
                        mText.getText().delete(span.length() + cStart, span.length() + cStart + 1);
                    }
                    mText.setSelection(span.length() + cStart);
                    mText.requestFocus();
                } catch (Exception e) {
                    showLog("_result_from_local_album set error");
                }
            }
        }
    }

    /**
     * Inserts the image tag for the path returned by the camera screen at the cursor. An empty
     * path yields an empty span, so nothing visible is inserted.
     */
    private void _result_from_water_camera(Intent data){
        showLog("_result_from_water_camera");
        if (data != null) {
            String imagePath = data.getStringExtra("imagepath");
            String span = changeToImgTabUrl(imagePath);
            int st = mText.getSelectionStart();
            Editable edit = mText.getText();
            if (edit != null) {
                edit.insert(st, span);
            }
            mText.setSelection(span.length() + st);
            mText.requestFocus();
        }
    }

    /**
     * Starts with the path from the result extra. If photo data is present, it prefers the
     * original URL and then the big URL, taking the first one ImageLoader already has a file for.
     */
    private void _result_from_network_album(Intent data){
        showLog("_result_from_network_album");
        String imagePath = data.getStringExtra(QzoneIntent.EXTRA_NETWORK_OUT_IMAGE);
        PhotoCacheData photoCacheData = data.getParcelableExtra(QzoneIntent.EXTRA_NETWORK_OUT_IMAGE_DATA);
        if (photoCacheData != null && photoCacheData.picItem != null){
            String[] urlLists = new String[2];
            if(photoCacheData.picItem.originUrl != null){
                urlLists[0] = photoCacheData.picItem.originUrl.url;
            }
            if(photoCacheData.picItem.bigUrl != null){
                urlLists[1] = photoCacheData.picItem.bigUrl.url;
            }

            // A null entry (a missing URL) is passed to getImageFile as is. The first index with a
            // cached file wins, so the original URL beats the big URL when both are cached.
            for(int i=0; i<urlLists.length; i++){
                if(ImageLoader.getInstance(globalContext).getImageFile(urlLists[i])!=null){
                    imagePath = urlLists[i];
                    break;
                }
            }
        }

        String span = changeToImgTabUrl(imagePath);
        if (!TextUtils.isEmpty(span)) {
            int st = mText.getSelectionStart();
            Editable edit = mText.getText();
            if (edit != null) {
                mText.getText().insert(st, span);
            }
            mText.setSelection(span.length() + st);
            mText.requestFocus();
        }
    }

    /**
     * Replaces the image tag recorded in mText.filterPosition (keys "st" and "en") with a tag for
     * the filtered image. If those bounds no longer fit the text, the new image is inserted at the
     * cursor instead.
     */
    private void _result_from_filter(Intent data) {
        showLog("_result_from_filter");
        if (mText == null) return;
        if (mText.filterPosition == null) return;
        String imgPath = data.getStringExtra("ImagePath");
        int st = mText.filterPosition.get("st");
        int en = mText.filterPosition.get("en");

        if(mText.getText() == null) return;
        if(mText.getEditableText() == null)  return;
        //滤镜对象的位置已失效时，在光标处重新插入图片
        if (st < 0 || st >= en || en > mText.getText().length()){
            // The fallback uses changeToImgTabUrl and so gets its newline wrapping. The in-place
            // replacement below writes a bare [img] tag because the surrounding newlines are
            // already in the text.
            String span = changeToImgTabUrl(imgPath);
            int s = mText.getSelectionStart();
            mText.getText().insert(s, span);
            mText.setSelection(span.length() + s);
            mText.requestFocus();
            return;
        }


        Editable et= mText.getEditableText();
        // Removes the image span over the old tag, if the range still has one, before the text
        // is replaced, so the span is not left attached to the range.
        BlogImageSpan[] oldSpans = mText.getText().getSpans(st,en, BlogImageSpan.class);
        if (oldSpans.length > 0) et.removeSpan(oldSpans[0]);
        String filterPath = "[img]" + imgPath + "[/img]";

        // Deleting st..en and inserting at st keeps the new tag at the old position. For example,
        // st 10 and en 30 replaced by a 25-character tag puts the cursor at 35.
        mText.getText().delete(st, en);
        mText.getText().insert(st, filterPath);
        mText.setSelection(filterPath.length()+st);

        mText.requestFocus();
    }

    /**
     * Reads the permission mode (0 if absent) and, when a uin list is present, replaces
     * mPrivUinList with at most PERMISSION_NUM users. The uins are joined with the ":-|^|-:"
     * separator, for example 111 and 222 become "111:-|^|-:222". Then refreshPrivState and
     * setPrivStatus are applied.
     */
    private void _result_from_permission(Intent data){
        showLog("_result_from_permission");
        Bundle extras = data.getExtras();
        if (extras != null){

            int mode = 0;
            if (extras.containsKey("permission_code")) {
                mode = extras.getInt("permission_code");
            }
            String priv_uins = "";
            if (extras.containsKey("uin_list")) {
                mPrivUinList.clear();
                ArrayList<User> users = ParcelableWrapper.getArrayListFromBundle(extras, "uin_list");
                if(users!=null){
                    for (int i=0; i<users.size(); i++) {
                        // At the cap, a toast is shown and the remaining users are dropped; the
                        // users already added stay.
                        if(i>=PERMISSION_NUM)
                        {
                            Toast.makeText(mActivity, "最多选择30个指定好友可见！", Toast.LENGTH_LONG).show();
                            break;
                        }
                        User user=users.get(i);
                        mPrivUinList.add(user);
                        if(TextUtils.isEmpty(priv_uins))
                            priv_uins = Long.toString(user.uin);
                        else
                            priv_uins = priv_uins + ":-|^|-:" + Long.toString(user.uin);
                    }
                }

            }
            refreshPrivState(mode,priv_uins);
            setPrivStatus(mode);
        }
    }

    // judge
    private boolean isContentAllRight(){
        // Checks run in a fixed order: title length, body length, empty body, image count, mention
        // count. Only the first failure shows a tip, and the method then returns false. If either
        // field has no Editable, it returns true and the caller's own null check stops publishing.
        if (mText.getText() == null || mTitle.getText() == null) return true;
        String title = StringUtil.filterText(mTitle.getText().toString());
        String text = mText.getText().toString().trim();
        if(title.length() > MAX_TITLE_LENGTH){
            showTips(String.format("标题不能超过%d字", MAX_TITLE_LENGTH));
        }
        else if(text.length() > MAX_CONTENT_LENGTH){
            showTips(String.format("日志内容不能超过%d字", MAX_CONTENT_LENGTH));
        }
        else if(text.length() == 0){
            showTips("正文为空，不能发表");
        }
        else if(mText.getImgsNum() > MAX_PIC_NUM){
            showTips(String.format("图片数量不能超过%d张", MAX_PIC_NUM));
        }
        else if(mText.getAtNum() > MAX_AT_NUM){
            showTips(String.format("日志@的人数不能超过%d人", MAX_AT_NUM));
        }
        else {
            return true;
        }
        return false;
    }





    //detect the position is in the tag , because tag is to complete , so use isSingleSpan
    public Boolean isPositionAtSpan(int pos) {

        // Tests a window of one character on each side of pos, clamped to the text. For example,
        // pos 0 in a non-empty text gives the range 0..1, which is a single character, so the
        // result is false.
        if (mText.getText() == null) return false;

        int len = mText.getText().length();
        int st = (pos>0)  ? pos-1 : 0;
        int en = (pos<len) ? pos+1 : len;
        if (en-st <= 1) return false;

        //在某image-span内的位置，四个的角的挨着都是 同一个span
        return isSingleSpan(st, en) && isSingleSpan(st+1, en) && isSingleSpan(st,en-1);
    }
    private Boolean isSingleSpan(int st, int en) {
        ImageSpan[] iSpans;
        if (mText.getText() != null)
            iSpans = mText.getText().getSpans(st, en, ImageSpan.class);
        else
            iSpans = null;
        if (iSpans != null && iSpans.length == 1) return true;
        return false;
    }

    // <--- util


    private String changeToImgTabUrl(String imageUrl) {
        // Wraps a path in [img]…[/img] followed by a newline, and adds a leading newline when the
        // character before the cursor is not one. For example, with the cursor after "abc" and
        // path p, the result is "\n[img]p[/img]\n". An empty path or an unbound field returns "".
        String imgURL = "";
        if(TextUtils.isEmpty(imageUrl) || mText == null)
            return imgURL;

        int st = mText.getSelectionStart();
        //光标前一个字符不是换行时先加个换行
        if (st > 0 && mText.getText() != null) {
            char preChar = mText.getText().charAt(st - 1);
            if (preChar != '\n')
                imgURL = imgURL + "\n";
        }

        imgURL += "[img]";
        imgURL += imageUrl;
        imgURL += "[/img]";
        imgURL += "\n";
        return imgURL;
    }

    public void setPrivStatus(int priv){
        // The label and icon come from getPrivState and getPrivIcon in the base class. Any
        // exception there is logged, and the current label and icon stay unchanged.
        if (mPrivate == null || mPrivIcon == null) return;
        try {
            String word = getPrivState(priv);
            int icon = getPrivIcon(priv);
            showLog("setPrivStatus");
            mPrivate.setText(word);
            mPrivIcon.setImageResource(icon);
        } catch (Exception e) {
            showLog("setPrivStatus error");
        }
    }

    private void initEditorContent() {
        // The original entry comes from the oriBlog bundle. has_lost defaults to true and
        // right_value defaults to 0 when absent.
        String blogTitle = oriBlog.getString("blog_title");
        byte[] detail_byte = oriBlog.getByteArray("blog_detail_data");
        String blogId = oriBlog.getString("blog_id");
        String ugcKey = oriBlog.getString("blog_ugckey");
        int priv_mode = oriBlog.getInt("right_value", 0);
        Boolean is_lost = oriBlog.getBoolean("has_lost", true);
        ArrayList<Long> priv_list = oriBlog == null ? null : (ArrayList<Long>)oriBlog.getSerializable("spec_uins");

        cell_detail_content detail = (cell_detail_content) JceEncoder.decodeWup(cell_detail_content.class, detail_byte);

        // The indicator is reset to mode 0 first. A blog or draft path that follows may set it
        // again.
        setPrivStatus(0);
        String priv_uins = "";
        // Mode 16 is the specified-friends mode, and only then are the passed uins joined with the
        // separator for requestToInitBlog.
        if(priv_mode == 16 && priv_list != null) {
            for(Long uin: priv_list) {
                if(TextUtils.isEmpty(priv_uins))
                    priv_uins = Long.toString(uin);
                else
                    priv_uins = priv_uins + ":-|^|-:" + Long.toString(uin);
            }
        }

        String blogContent = getDetailContent(detail);

        mCache = DraftDB.getInstance().getDraft();
        if (mCache == null) return;
        String draftTitle = mCache.mTitle, draftContent = mCache.mContent, draftId = mCache.mId;
        Boolean hasDraft = !TextUtils.isEmpty(draftTitle) || !TextUtils.isEmpty(draftContent);

        // A passed blog id that differs from the draft's id means a different entry is being
        // opened, so requestToInitBlog decides how the blog and any draft are combined. Otherwise
        // the draft is restored when it has a title or content, and the title gets focus when
        // there is nothing to restore.
        if (!TextUtils.isEmpty(blogId) && !blogId.equals(draftId)) {
            requestToInitBlog(blogId, ugcKey,blogTitle, blogContent, hasDraft, is_lost, priv_mode, priv_uins);
        }
        else {
            if(hasDraft) {
                requestToInitDraft(draftTitle, draftContent, true);
                // A draft with a server id belongs to an existing blog, so the bar title switches
                // to the edit caption.
                if (!TextUtils.isEmpty(draftId)) {
                    mTitleView.setText("编辑日志");
                }
            }
            else {
                mTitle.requestFocus();
            }
        }
        DraftDBCache cache = DraftDB.getInstance().getDraft();
        if ( cache == null ) return;
        // mVerify is reset to 0 after loading; onBackClicked sets it to 1 before leaving.
        cache.mVerify = 0;
        DraftDB.getInstance().insertBlog(cache);
        adjustDraftNum();
        // Reports a new-blog click when no blog id was passed, and an edit click otherwise.
        if (TextUtils.isEmpty(blogId)) {
            reportClick(ClickReportConfig.REVERSE_BLOG_WRITE);
        } else {
            reportClick(ClickReportConfig.REVERSE_BLOG_EDIT);
        }
    }

    private void initViewsProperty() {
        mTitle.setFocusable(true);
        mTitle.setFocusableInTouchMode(true);
        mTitle.setTextColor(Color.BLACK);

        mText.setFocusable(true);
        mText.setFocusableInTouchMode(true);
        mText.setTextColor(Color.BLACK);
        mText.setLinksClickable(true);
        mText.setLineSpacing(5, 1.0f);
        mText.setBackgroundDrawable(null);

        // Resize mode shrinks the window above the keyboard instead of covering the fields.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // Ties the emotion panel to the body field, so picked emotions go into the body.
        mEmoPanel.init(globalContext, mText, null);

    }


    private void resetPrivList(){
        // Applies the draft's permission mode. For mode 16, mPrivUinList is rebuilt from the
        // stored separator-joined uins with empty nicknames. If no uins are stored, both the state
        // and the indicator fall back to mode 0.
        DraftDBCache cache = DraftDB.getInstance().getDraft();
        if (cache == null) return;
        int mode = cache.mMode;
        setPrivStatus(mode);
        if(mode == 16) {
            String uins = cache.mPriUins;
            mPrivUinList.clear();
            String[] uin_list;
            if(!TextUtils.isEmpty(uins)) {
                // Pattern.quote is needed because the separator contains regex metacharacters such
                // as | and ^. Each part must be a decimal number, or Long.parseLong throws.
                uin_list = uins.split(Pattern.quote(":-|^|-:"));
                for(int i=0; i<uin_list.length; i++)
                {
                    User u=new User(Long.parseLong(uin_list[i]), "");
                    mPrivUinList.add(u);
                }
            } else {
                refreshPrivState(0,"");
                setPrivStatus(0);
            }

        }
    }



    /**
     * If the title contains newlines, they are all removed and the cursor goes to the end, capped
     * at MAX_TITLE_LENGTH. Otherwise the title is cut at the position getTitleLenPosition computes
     * for MAX_TITLE_LENGTH.
     */
    public void fixTitleContent(String text) {
        //标题去换行符
        if(isIncludeEnter(text)){
            String s = text.replaceAll("\n", "");
            mTitle.setText(s);
            try{
                mTitle.setSelection(Math.min(s.length(),MAX_TITLE_LENGTH));
            }
            catch (Exception e){

            }
        } else {
            int len = text.length();
            int fixPos = getTitleLenPosition(text, MAX_TITLE_LENGTH);
            if (len > fixPos && mTitle.getText() != null) {
                mTitle.getText().delete(fixPos, len);
            }
        }
    }

    public String getDetailContent(cell_detail_content detailContentCell) {
        String richText = "";
        byte[] content_byte;
        // A null cell, a null list or an empty list yields "".
        if (detailContentCell == null || detailContentCell.detail_content == null || detailContentCell.detail_content.size() <= 0)
            return richText;

        ArrayList<byte[]> detailContentArrayList = detailContentCell.detail_content;
        int appendFlag = 0;
        Object richContentItem = null;
        ArrayList<Object> richContent = new ArrayList<Object>();
        // richContent: the cell list
        // richText: detailContent to richText
        int cellCount = detailContentArrayList.size();
        for (int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
            // Cells are joined with a newline but the last cell gets none. For example, a text
            // cell "hi" followed by a picture cell gives "hi\n[img]url[/img]".
            String line = (cellIndex == cellCount - 1) ? "" : "\n";//防止最后一行多换行符

            content_byte = detailContentArrayList.get(cellIndex);
            // Each cell is decoded on its own with UTF-8 names, and its kind is read from which
            // key it contains, in the order text, pic, link, music, video. A cell with none of
            // these keys adds nothing.
            UniAttribute uniAttribute = new UniAttribute();
            uniAttribute.setEncodeName("utf8");
            uniAttribute.decode(content_byte);
            if (uniAttribute.containsKey("enum_cell_text")) {
                // text
                cell_text data = (cell_text) uniAttribute.get("enum_cell_text");
                if (data != null) {
                    richContent.add(data);
                    // Type 0 is plain text. Other types are written as a [file] tag around the
                    // URI-encoded data, which case 5 of getCellFromTextList decodes back into a
                    // type 1 text cell.
                    if(data.type == 0)
                        richText = richText + data.data + line;
                    else
                        richText = richText + "[file]" + Uri.encode(data.data) + "[/file]" + line;
                }
            } else if (uniAttribute.containsKey("enum_cell_pic")) {
                // pic
                cell_pic data = (cell_pic) uniAttribute.get("enum_cell_pic");

                // Only the first picdata entry is read. A picture cell without picdata adds
                // neither text nor a newline.
                if (data.picdata != null && data.picdata.size() > 0) {
                    richContent.add(data);
                    Map<Integer, s_picurl> photourl = data.picdata.get(0).photourl;

                    if (photourl != null) {
                        try {
                            // The map is keyed by Integer, so this asks for key min(3, size - 1):
                            // key 3 when there are five entries, key 1 when there are two. A
                            // missing key makes get return null, and the resulting exception is
                            // caught and logged, so that picture is skipped.
                            String url = photourl.get(Math.min(3, (photourl.size()-1))).url;
                            QZLog.d(TAG, "photo original url:"+url);

                            // The literal "&t=6" fragment is removed from the URL before it goes
                            // into the tag.
                            if(url != null)
                                url = url.replace("&t=6","");

                            QZLog.d(TAG, "photo new url:"+url);
                            richText = richText + "[img]" + url + "[/img]" + line;

                        } catch (Exception e) {
                            QZLog.e(TAG, "set richText error : " + e.getMessage());
                        }
                    }
                }
            } else if (uniAttribute.containsKey("enum_cell_link")) {
                cell_link data = (cell_link) uniAttribute.get("enum_cell_link");
                // The next cell is decoded only to check its kind. When it is a music cell, this
                // link cell is skipped and the music cell produces the tag.
                UniAttribute nextUni = new UniAttribute();
                if(cellIndex + 1 < cellCount) {
                    nextUni.setEncodeName("utf8");
                    nextUni.decode(detailContentArrayList.get(cellIndex + 1));
                }
                if (data != null && !nextUni.containsKey("enum_cell_music")) {
                //下一个分片是音乐时由音乐分片解析，这里不再解析链接
                    richContent.add(data);
                    // The link text, URL and post are joined with the separator, the same order
                    // that case 2 of getCellFromTextList splits back into words.
                    richText = richText + "[url]" + data.data + ":-|^|-:" + data.url + ":-|^|-:" + data.post + "[/url]" + line;
                }
            } else if (uniAttribute.containsKey("enum_cell_music")) {
                cell_music data = (cell_music) uniAttribute.get("enum_cell_music");
                richContent.add(data);
                // Music is stored as music id and title joined by the separator; case 3 of
                // getCellFromTextList accepts exactly these two parts.
                richText = richText + "[music]" + data.musicid + ":-|^|-:" + data.title + "[/music]" + line;

            } else if (uniAttribute.containsKey("enum_cell_video")) {
                cell_video data = (cell_video) uniAttribute.get("enum_cell_video");
                richContent.add(data);
                QZLog.d(TAG, "VIDEO: " + data.actionurl);
                richText = richText + "[video]" + data.actionurl + "[/video]" + line;
            }
            if (appendFlag != 0) {
                richContent.add(richContentItem);
                richText = richText + richContentItem.toString();
            }
        }
        return richText;
    }
    
    public ArrayList<byte[]> getCellFromTextList(ArrayList<String> sepText,SharedPreferences draftDb){

        // Builds one encoded cell per piece, in order. The try block surrounds the whole loop, so
        // an exception on one piece stops the conversion, and the cells built so far are returned.
        ArrayList<byte[]> celltext = new ArrayList<byte[]>();
        QZLog.d(TAG, "getCellFromTextList start");
        try{
        for (String text : sepText) {

            UniAttribute uniAttribute = new UniAttribute();
            uniAttribute.setEncodeName("utf8");

            String[] words;
            // The tag type depends only on the piece's prefix (see getTextType). Each tagged
            // branch falls back to a text cell that keeps the original tags when its content does
            // not qualify.
            int textType = getTextType(text);
            switch (textType) {

                case 1:
                    text = removeTag(text, "[img]", "[/img]");
                    // An image becomes a picture cell only when its path starts with "http" or
                    // names an existing file. Otherwise the tagged text is kept as a text cell.
                    if (!TextUtils.isEmpty(text) && (text.startsWith("http") || new File(text).isFile())) {

                        cell_pic imgCell = new cell_pic();

                        s_picurl sp = new s_picurl();
                        sp.url = text;
                        HashMap<Integer,s_picurl> spm = new HashMap<Integer, s_picurl>();
                        // Only key 0 is filled here. When read back, getDetailContent with one
                        // entry asks for key min(3, 0) = 0 and finds this URL.
                        spm.put(0, sp);

                        s_picdata spd = new s_picdata();
                        spd.photourl = spm;

                        ArrayList<s_picdata> spa = new ArrayList<s_picdata>();
                        spa.add(spd);

                        imgCell.picdata = spa;

                        uniAttribute.put("enum_cell_pic", imgCell);
                    } else {
                        cell_text ct = new cell_text();
                        ct.data = "[img]" + text + "[/img]";
                        uniAttribute.put("enum_cell_text", ct);
                    }
                    celltext.add(uniAttribute.encode());
                    break;
                case 2:
                    text = removeTag(text, "[url]", "[/url]");
                    words = text.split(Pattern.quote(":-|^|-:"));
                    // A link cell needs at least a text and a URL starting with "http"; the post
                    // is optional and defaults to "".
                    if (words.length >= 2 && words[1].startsWith("http")) {
                        cell_link cl = new cell_link();
                        cl.data = words[0];
                        cl.url = words[1];
                        cl.post = (words.length > 2) ? words[2] : "";

                        uniAttribute.put("enum_cell_link", cl);
                    } else {
                        cell_text ct = new cell_text();
                        ct.data = "[url]" + text + "[/url]";
                        uniAttribute.put("enum_cell_text", ct);
                    }
                    celltext.add(uniAttribute.encode());
                    break;
                case 3:
                    text = removeTag(text, "[music]", "[/music]");
                    // A music cell needs exactly two parts. An empty body or any other part count
                    // keeps the tagged text.
                    String[] mCon = TextUtils.isEmpty(text) ? null : text.split(Pattern.quote(":-|^|-:"));
                    if (mCon != null && mCon.length == 2) {
                        cell_music cm = new cell_music();
                        cm.musicid = mCon[0];
                        cm.title = mCon[1];
                        uniAttribute.put("enum_cell_music", cm);
                    } else {
                        cell_text ct = new cell_text();
                        ct.data = "[music]" + text + "[/music]";
                        uniAttribute.put("enum_cell_text", ct);
                    }
                    celltext.add(uniAttribute.encode());
                    break;
                case 4:
                    text = removeTag(text, "[video]", "[/video]");
                    // Any non-empty content between the video tags is accepted as the action URL,
                    // with no format check.
                    if (!TextUtils.isEmpty(text)) {
                        cell_video cv = new cell_video();
                        cv.actionurl = text;
                        uniAttribute.put("enum_cell_video", cv);
                    } else {
                        cell_text ct = new cell_text();
                        ct.data = "[video]" + text + "[/video]";
                        uniAttribute.put("enum_cell_text", ct);
                    }

                    celltext.add(uniAttribute.encode());
                    break;
                case 5:
                	 text = removeTag(text, "[file]", "[/file]");
                     if (!TextUtils.isEmpty(text)) {
                         cell_text cf = new cell_text();
                         // Reverses the Uri.encode done in getDetailContent and marks the cell
                         // type 1, so it reads back as a [file] tag.
                         cf.data = Uri.decode(text);
                         cf.type = 1;//附件文件
                         uniAttribute.put("enum_cell_text", cf);
                     } else {
                         cell_text ct = new cell_text();
                         ct.data = "[file]" + text + "[/file]";
                         uniAttribute.put("enum_cell_text", ct);
                     }
                     celltext.add(uniAttribute.encode());
                	break;
                default:
                    cell_text ct = new cell_text();
                    ct.data = text;
                    uniAttribute.put("enum_cell_text", ct);
                    celltext.add(uniAttribute.encode());
                    break;
            }

        }
        } catch( Exception e ) {
            QZLog.d(TAG, "TEXT: getCellFromTextList error: "+e.getMessage());
        }
        return celltext;

    }
    /**
     * Only a prefix at the very start counts. For example, "[img]a[/img]" gives 1, while
     * "x[img]a[/img]" gives 0 and is kept as plain text.
     */
    public Integer getTextType(String text) {
        if(text.startsWith("[img]"))
            return 1; // pic

        if(text.startsWith("[url]"))
            return 2; // link

        if(text.startsWith("[music]"))
            return 3; // music

        if(text.startsWith("[video]"))
            return 4; // video

        if(text.startsWith("[file]"))
            return 5;  //附件文件

        return 0; // text

    }

    /**
     * Strips a fixed number of characters from each end, without checking that the text really
     * ends with tagEn. For example, "[img]a.jpg[/img]" has 16 characters, 5 + 6 are stripped, and
     * "a.jpg" remains. "[img][/img]" has 11 characters, which is not more than 11, so it returns
     * "".
     */
    public String removeTag(String text, String tagSt, String tagEn) {

        int lSt = tagSt.length();
        int lEn = tagEn.length();
        int lTe = text.length();
        if(lTe > lSt + lEn)
            return text.substring(lSt, lTe - lEn);
        else
            return "";
    }




    // <--- listenner
    private View.OnClickListener _back_listenner = new View.OnClickListener() {
        public void onClick(View v) {
            onBackClicked();
        }
    };

    private View.OnClickListener _publish_listenner= new View.OnClickListener() {
        public void onClick(View v) {
            onPublishClicked();
        }
    };

    /**
     * The shared isPressing flag blocks repeated taps for 300 ms here and 1000 ms in the other
     * buttons. Because the flag is shared, a tap on one of these buttons also blocks the others
     * until it resets.
     */
    private View.OnClickListener _photo_listenner = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isPressing) {
                isPressing = true;
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        isPressing = false;
                    }
                }, 300);

                // The keyboard and panel are closed only when the picker actually opened, so a
                // limit tip leaves the editing state as it was.
                if (onPhotoClicked()) {
                    dismissInputMothed(mText);
                    hideEmoPanel();
                }
            }
        }
    };
    private View.OnClickListener _emotion_listenner = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isPressing) {
                isPressing = true;
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        isPressing = false;
                    }
                }, 1000);
            	onEmotionClicked();
            }
        }
    };
    private View.OnClickListener _at_listenner = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isPressing) {
                isPressing = true;
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        isPressing = false;
                    }
                }, 1000);
            	// The keyboard and panel are closed before the mention limit check, so they close
            	// even when the limit tip is shown instead of the picker.
            	dismissInputMothed(mText);
                hideEmoPanel();
                onAtClicked();
            }
        }
    };
    private View.OnClickListener _imm_listenner = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isPressing) {
                isPressing = true;
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        isPressing = false;
                    }
                }, 1000);
                onImmClicked();
            }
        }
    };
    private View.OnClickListener _private_listenner = new View.OnClickListener() {
        public void onClick(View v) {
            onPermissionClicked();
        }
    };

    /**
     * Tracks whether a button is held, from touch down to touch up. It returns false so clicks are
     * still delivered.
     */
    private View.OnTouchListener _btn_touch_listenner = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isBtnPressing = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isBtnPressing = false;
            }
            return false;
        }
    };

    private View.OnKeyListener titleKeyListener = new View.OnKeyListener(){
        // Enter in the title moves focus to the body and is consumed, so it never inserts a
        // newline in the title. The event action is not checked, so both key down and key up are
        // consumed.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean nextFlag;
            switch(keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    mText.requestFocus();
                    nextFlag = true;
                    break;
                default:
                    nextFlag = false;
            }
            return nextFlag;
        }
    };

    private View.OnKeyListener contentKeyListener = new View.OnKeyListener(){
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // if Enter is pressed at the end of a line that does not already end with a newline,
            // an extra newline is inserted at the cursor

            if ( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                int index = mText.getSelectionStart();
                Editable edit = mText.getEditableText();
                String beforeStr="default";
                char[] des=new char[1];
                try {
                    edit.getChars(((index-1)<0?0:index-1),index,des,0);
                    beforeStr= String.valueOf(des);
                    String afterStr = "default";

                    index= mText.getSelectionStart();
                    if (index < edit.length()) {
                        edit.getChars(index,(index+1),des,0);
                        afterStr= String.valueOf(des);
                    }

                    // For example, in body "ab" with the cursor at 2, the previous character is
                    // 'b' and the cursor is at the end, so a newline is inserted at 2.
                    if (!beforeStr.endsWith("\n") && (edit.length()>0) && (edit.length()==index || afterStr.endsWith("\n"))){//只能控制在文字的末尾加多个换行
                        edit.insert(index, "\n");
                    }

                } catch (Exception ex) {
                    QZLog.d(TAG, "contentKeyListener process cursor transform error :" + ex.getMessage());
                }

                // Returning false lets the field still apply its own Enter handling after any
                // extra newline has been inserted.
                return false;
            }

            return false;
        }
    };


    /**
     * Title focus hides the mention, emotion and photo buttons, and also the tool line when there
     * are no drafts. Body focus shows all of them again, enables the scrollbar only when the body
     * has text, asks for the keyboard to stay visible and refreshes the draft count.
     */
    View.OnFocusChangeListener textFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v,boolean hasFocus) {
            if (v.getId() == R.id.text_title) {
                getView().findViewById(R.id.btn_at).setVisibility(View.GONE);
                getView().findViewById(R.id.btn_emotion).setVisibility(View.GONE);
                getView().findViewById(R.id.btn_photo).setVisibility(View.GONE);
                if(!adjustDraftNum())
                    getView().findViewById(R.id.tool_line).setVisibility(View.GONE);
            }
            if (v.getId() == R.id.text_content){
                getView().findViewById(R.id.tool_line).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_at).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_emotion).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_photo).setVisibility(View.VISIBLE);

                boolean hasContent = (mText.getText()!=null && mText.getText().length()>0);
                mScroll.setVerticalScrollBarEnabled(hasContent);
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                adjustDraftNum();
            }
        }
    };


    private View.OnTouchListener onInputTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideEmoPanel();
            return false;
        }
    };

    /**
     * Dragging the scroll view dismisses the keyboard through the title field. It returns false so
     * the scroll still happens.
     */
    private View.OnTouchListener scrollViewOntouch = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {


            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                dismissInputMothed(mTitle);
            }

            return false;
        }
    };

    // ---> listenner


    private final static int PERMISSION_NUM = 30;

    // method of change the status bar
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        // Looks up a vendor-specific window flag by reflection and applies it through
        // setExtraFlags with the flag as the mask, so darkmode true sets the flag and false clears
        // it. On devices without that class or method, the exception is printed and the status bar
        // is left unchanged.
        if (activity != null) {
            Class<? extends Window> clazz = activity.getWindow().getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");

                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);

                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
