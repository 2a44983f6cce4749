/*
 * Lays out and draws a two-line strip of candidates for the pinyin input method, and turns touches
 * on it into choices. calculatePage reads the candidate list and page start table from the
 * decoding info. It fills a CandidatePage with a lower line of candidates and an upper line of
 * options followed by more candidates, then appends the next page's start to that table. onDraw
 * paints both lines and records one hit rectangle per item. onTouchEventReal maps touches onto
 * those rectangles, highlights items through a delayed PressTimer and reports clicks to the
 * listener. setDecodingInfo must come before any page is shown, and onSizeChanged sets the text
 * sizes that layout and drawing rely on.
 */
package com.dorbetro.inputmethod.pinyin;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Vector;

public class CandidateView extends View {
    
    /**
     * Supplies mCandidatesList and the mPageStart table; calculatePage appends the next page's
     * start to mPageStart, so that table grows as pages are laid out.
     */
    private PinyinIME.DecodingInfo mDecInfo;

    private GestureDetector mGestureDetector;

    /**
     * Items of the page last laid out; positions run through the lower line first and then the
     * upper line, and the same positions are used for highlighting, hit rectangles and clicks.
     */
    CandidatePage mCandidatePage;

    private ArrowUpdater mArrowUpdater;

    private CandidateViewListener mCvListener;

    /**
     * Set as a side effect of CandidatePage.getString to the type of the item just fetched, or
     * null past the end; onDraw and doClickCandidate read it right after calling getString.
     */
    private CandidateType mCandType;

    /**
     * When true, each item gets its 1-based page position drawn in its left margin.
     */
    private boolean mShowFootnote = true;

    private boolean mEnableActiveHighlight = true;

    // The active candidate position in the displaying page, not global
    private int mActiveCandInPage;

    // Display page.
    private int mPageNo;

    // The page number whose layout has been calculated.
    private int mPageNoCalculated = -1;

    /**
     * One handler serves every delayed highlight change; starting it again cancels any run still
     * pending.
     */
    private PressTimer mTimer = new PressTimer();

    private static final String SUSPENSION_POINTS = "...";

    private int mContentWidth;

    /**
     * Padded height scaled to 95 percent; the text-size searches aim at half of it, one half per
     * line.
     */
    private int mContentHeight;

    private int mImeCandidateTextSize;

    /**
     * Three quarters of the IME size, chosen when the candidates come from an app.
     */
    private int mRecommendedCandidateTextSize;

    private float mSuspensionPointsWidth;

    /**
     * The size in use, picked in setDecodingInfo from the two sizes above.
     */
    private int mCandidateTextSize;

    private int mImeCandidateColor;

    private int mRecommendedCandidateColor;

    private int mNormalCandidateColor;

    private int mActiveCandidateColor;

    private Paint mCandidatesPaint;

    private Paint mSeperateLinePaint;

    private Paint mFootnotePaint;

    private Drawable mActiveCellDrawable;

    private RectF mActiveCellRect;

    /**
     * Hit rectangles in page-position order, rebuilt on every draw; mapToItemInPage maps nothing
     * while there are fewer rectangles than page items.
     */
    private Vector<RectF> mCandRects;

    private int mPaddingLeft;

    private int mPaddingRight;

    private int mPaddingTop;

    private int mPaddingBottom;

    /**
     * Fixed space on each side of an item's text; onDraw adds the per-line page margin computed in
     * calculatePage to it.
     */
    private float mCandidateMargin;

    private Paint.FontMetricsInt mFmiCandidates;

    private Paint.FontMetricsInt mFmiFootnote;

    /**
     * Kind of each page item; onDraw picks colour and underline from it, and doClickCandidate
     * picks which listener method to call.
     */
    public static enum CandidateType {
        CANDIDATE_DEFAULT, // Default candidate type
        CANDIDATE_HANZI, // Hanzi candidate type
        CANDIDATE_ENTRY, // Entry candidate type
        CANDIDATE_SYMBOL, // Symbol type
        CANDIDATE_ALPHEBET, // Alphabet type
        CANDIDATE_APP, // APP switcher type
    }

    /**
     * Each line keeps two parallel lists, one for the item texts and one for their types; options
     * go onto the upper line and into a per-kind list that is used for counting and lookup.
     * getOptCandidate adds options before calculatePage adds candidates, so the first
     * getOptionNum() entries of the upper line are the options.
     */
    private class CandidatePage {

        private float mUpperMargin = 0;

        private float mLowerMargin = 0;

        private List<String> mOptApp = new Vector<String>();

        private List<String> mOptSymbol = new Vector<String>();

        private List<String> mOptEntry = new Vector<String>();

        private List<String> mOptAlphebet = new Vector<String>();

        private List<String> mUpperPage = new Vector<String>();

        private List<String> mLowerPage = new Vector<String>();

        private Vector<CandidateType> mMarkLowerPage = new Vector<CandidateType>();

        private Vector<CandidateType> mMarkUpperPage = new Vector<CandidateType>();

        public void addEntry(String str) {
            mOptEntry.add(str);
            mUpperPage.add(str);
            mMarkUpperPage.add(CandidateType.CANDIDATE_ENTRY);
        }

        public void addApp(String str) {
            mOptApp.add(str);
            mUpperPage.add(str);
            mMarkUpperPage.add(CandidateType.CANDIDATE_APP);
        }

        public void addSymbol(String str) {
            mOptSymbol.add(str);
            mUpperPage.add(str);
            mMarkUpperPage.add(CandidateType.CANDIDATE_SYMBOL);
        }

        public void addAlphebet(String str) {
            mOptAlphebet.add(str);
            mUpperPage.add(str);
            mMarkUpperPage.add(CandidateType.CANDIDATE_ALPHEBET);
        }

        public void addCandidate(boolean lowerLine, String str, CandidateType type) {
            if (lowerLine) {
                mLowerPage.add(str);
                mMarkLowerPage.add(type);
            } else {
                mUpperPage.add(str);
                mMarkUpperPage.add(type);
            }
        }

        /**
         * Indexes the upper line directly, so it returns an option only for an index below
         * getOptionNum().
         */
        public String getOption(int index) {
            return mUpperPage.get(index);
        }

        /**
         * Maps a page position to its text and stores that item's type in mCandType. Example: with
         * 4 lower and 3 upper items, index 5 returns upper item 1, and an index of 7 or more
         * returns null and sets mCandType to null.
         */
        public String getString(int index) {
            if (index < mLowerPage.size()) {
                mCandType = mMarkLowerPage.get(index);
                return mLowerPage.get(index);
            } else if (index < mLowerPage.size() + mUpperPage.size()) {
                index -= mLowerPage.size();
                mCandType = mMarkUpperPage.get(index);
                return mUpperPage.get(index);
            } else {
                mCandType = null;
                return null;
            }
        }

        /**
         * Maps a page position to a global candidate index, or -1 for an option. Example: page
         * start 20, 4 lower items and 2 options; index 2 gives 22, index 4 or 5 gives -1, and
         * index 6, the first upper candidate, gives 20 + 6 - 2 = 24, right after the lower line's
         * last candidate, 23.
         */
        public int getHzIndex(int index) {
            if (index < mLowerPage.size()) {
                return mDecInfo.mPageStart.get(mPageNo) + index;
            } else if (index < mLowerPage.size() + getOptionNum()) {
                return -1;
            } else {
                index = index - getOptionNum();
                return mDecInfo.mPageStart.get(mPageNo) + index;
            }
        }

        public int getCandNum() {
            return mUpperPage.size() + mLowerPage.size();
        }

        public int getLineNum(boolean lowerLine) {
            return (lowerLine) ? mLowerPage.size() : mUpperPage.size();
        }

        public void clear() {
            mOptSymbol.clear();
            mOptApp.clear();
            mOptEntry.clear();
            mOptAlphebet.clear();
            mUpperPage.clear();
            mLowerPage.clear();
            mMarkUpperPage.clear();
            mMarkLowerPage.clear();
        }

        public int getOptionNum() {
            return mOptSymbol.size() + mOptApp.size() + mOptEntry.size() + mOptAlphebet.size();
        }

        public int getSymbolNum() {
            return mOptSymbol.size();
        }

        public String getSymbol(int i) {
            return mOptSymbol.get(i);
        }

        public int getAppNum() {
            return mOptApp.size();
        }

        public String getApp(int i) {
            return mOptApp.get(i);
        }

        public int getEntryNum() {
            return mOptEntry.size();
        }

        public String getEntry(int i) {
            return mOptEntry.get(i);
        }

        public int getAlphebetNum() {
            return mOptAlphebet.size();
        }

        public String getAlphebet(int i) {
            return mOptAlphebet.get(i);
        }

        /**
         * Extra space added to each side of every item on that line, on top of mCandidateMargin;
         * clear leaves it untouched, so it carries over from one layout to the next.
         */
        public float getPageMargin(boolean lowerLine) {
            return (lowerLine) ? mLowerMargin : mUpperMargin;
        }

        public void setPageMargin(boolean lowerLine, float margin) {
            if (lowerLine) mLowerMargin = margin;
            else mUpperMargin = margin;
        }
    }

    /**
     * Shows a page with a given active item after a delay. run highlights only when both the page
     * and the item are non-negative, so an item of -1 shows the page with highlighting off, and it
     * invalidates in both cases.
     */
    private class PressTimer extends Handler implements Runnable {
        private boolean mTimerPending = false;

        private int mPageNoToShow;

        private int mActiveCandOfPage;

        /**
         * mTimer is this same instance, so starting again first cancels any pending run before
         * posting a new one.
         */
        public void startTimer(long afterMillis, int pageNo, int activeCandInPage) {
            mTimer.removeTimer();
            postDelayed(this, afterMillis);
            mTimerPending = true;
            mPageNoToShow = pageNo;
            mActiveCandOfPage = activeCandInPage;
        }

        public int getPageToShow() {
            return mPageNoToShow;
        }

        public int getActiveCandOfPageToShow() {
            return mActiveCandOfPage;
        }

        /**
         * Returns true only when a run was pending and has now been cancelled.
         */
        public boolean removeTimer() {
            if (mTimerPending) {
                mTimerPending = false;
                removeCallbacks(this);
                return true;
            }
            return false;
        }

        public boolean isPending() {
            return mTimerPending;
        }

        /**
         * The pending flag is cleared after the page is shown, so isPending reports false once the
         * change is applied.
         */
        public void run() {
            if (mPageNoToShow >= 0 && mActiveCandOfPage >= 0) {
                showPage(mPageNoToShow, mActiveCandOfPage, true);
                invalidate();
            } else {
                showPage(mPageNoToShow, mActiveCandOfPage, false);
                invalidate();
            }
            mTimerPending = false;
        }
    }

    /**
     * Loads colours, the highlight drawable and the item margin from resources; the text sizes are
     * left to onSizeChanged, which runs when measuring first yields a different size.
     */
    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();

        Configuration conf = r.getConfiguration();
        // Footnote numbers are turned off when the device has no keyboard or its hard keyboard is
        // hidden.
        if (conf.keyboard == Configuration.KEYBOARD_NOKEYS
                || conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            mShowFootnote = false;
        }

        mActiveCellDrawable = r.getDrawable(R.drawable.candidate_hl_bg);

        mCandidateMargin = r.getDimension(R.dimen.candidate_margin_left_right);

        mImeCandidateColor = r.getColor(R.color.candidate_color);
        mRecommendedCandidateColor = r.getColor(R.color.recommended_candidate_color);
        // Starts with the IME colour; setDecodingInfo switches between this colour and the
        // recommended one.
        mNormalCandidateColor = mImeCandidateColor;
        mActiveCandidateColor = r.getColor(R.color.active_candidate_color);

        mCandidatesPaint = new Paint();
        mCandidatesPaint.setAntiAlias(true);

        mSeperateLinePaint = new Paint();
        mSeperateLinePaint.setStrokeWidth(1.0f);
        mSeperateLinePaint.setColor(r.getColor(R.color.candidate_seperator_line_color));

        mFootnotePaint = new Paint();
        mFootnotePaint.setAntiAlias(true);
        mFootnotePaint.setColor(r.getColor(R.color.footnote_color));

        mActiveCellRect = new RectF();
        mCandRects = new Vector<RectF>();

        mCandidatePage = new CandidatePage();
    }

    /**
     * Takes the default size from the specs and calls onSizeChanged only when the width or height
     * differs from the last measure, since that method searches text sizes through repeated paint
     * measurements.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldWidth = getMeasuredWidth();
        int oldHeight = getMeasuredHeight();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (oldWidth != getMeasuredWidth()
                || oldHeight != getMeasuredHeight()) {
            onSizeChanged();
        }
    }

    /**
     * onTouchEventReal passes events to the gesture detector and doClickCandidate calls the
     * listener, so this call is expected to come before touches arrive.
     */
    public void initialize(ArrowUpdater arrowUpdater, GestureDetector gestureDetector,
            CandidateViewListener cvListener) {
        mArrowUpdater = arrowUpdater;
        mGestureDetector = gestureDetector;
        mCvListener = cvListener;
    }

    /**
     * A null argument is ignored and the previous info is kept. Resetting mPageNoCalculated makes
     * the next calculatePage lay out the page again for the new candidates. The paint is resized,
     * and its metrics and the "..." width measured again, only when the size actually changes; any
     * pending highlight change is cancelled.
     */
    public void setDecodingInfo(PinyinIME.DecodingInfo decInfo) {
        if (null == decInfo)
            return;
        mDecInfo = decInfo;
        mPageNoCalculated = -1;
        if (mDecInfo.candidatesFromApp()) {
            mNormalCandidateColor = mRecommendedCandidateColor;
            mCandidateTextSize = mRecommendedCandidateTextSize;
        }
        else {
            mNormalCandidateColor = mImeCandidateColor;
            mCandidateTextSize = mImeCandidateTextSize;
        }

        if (mCandidatesPaint.getTextSize() != mCandidateTextSize) {
            mCandidatesPaint.setTextSize(mCandidateTextSize);
            mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
            mSuspensionPointsWidth = mCandidatesPaint.measureText(SUSPENSION_POINTS);
        }
        mTimer.removeTimer();
    }

    // -1 means no active candidate.
    public int getActiveCandiatePosInPage() {
        return mActiveCandInPage;
    }

    /**
     * Global candidate index of the active item, or -1 when that item is an option, as getHzIndex
     * returns.
     */
    public int getActiveCandiatePosGlobal() {
        return mCandidatePage.getHzIndex(mActiveCandInPage);
    }

    /*
     * pageNo: global page id. activeCandInPage: position of active candidate in
     * the page (local).
     */
    public void showPage(int pageNo, int activeCandInPage, boolean enableActiveHighlight) {
        // Without decoding info the call changes nothing.
        if (mDecInfo == null)
            return;
        mPageNo = pageNo;
        mActiveCandInPage = activeCandInPage;
        if (mEnableActiveHighlight != enableActiveHighlight) {
            mEnableActiveHighlight = enableActiveHighlight;
        }
        // Lays out only when this page differs from the one last calculated; nothing is
        // invalidated here, and PressTimer.run invalidates after calling this method.
        calculatePage(mPageNo);
    }

    public void enableActiveHighlight(boolean enableActiveHighlight) {
        if (enableActiveHighlight != mEnableActiveHighlight) {
            mEnableActiveHighlight = enableActiveHighlight;
        }
    }

    // Move the active candidate cursor forwards within the current page.
    // Return false if reaching the end, otherwise return true.
    public boolean activeCursorForward() {
        // A page's end is known only once calculatePage has appended the next start, so the cursor
        // cannot move before then.
        if (!mDecInfo.pageReady(mPageNo)) {
            return false;
        }

        // Example: starts 0 and 8 on page 0, with one entry and two symbols, give a size of 8 + 3
        // = 11, so positions 0 to 10 can be reached.
        int pageSize = mDecInfo.mPageStart.get(mPageNo + 1) - mDecInfo.mPageStart.get(mPageNo);
        if (mPageNo == 0) {
            // When this is the first page( mPageNo == 0), we plus the
            // hanzi/pinyin selection offset to its page size.
            pageSize += (mDecInfo.getCandidateEntryNum() + mDecInfo.getCandidateSymbolNum());
        }
        // At position 10 in that example, 11 < 11 fails and false is returned with nothing
        // changed.
        if (mActiveCandInPage + 1 < pageSize) {
            showPage(mPageNo, mActiveCandInPage + 1, false);
            return true;
        }
        return false;
    }

    /**
     * At position 0 or -1 it returns false; otherwise it steps back one item with highlighting
     * turned off.
     */
    public boolean activeCurseBackward() {
        boolean handled = false;
        if (mActiveCandInPage > 0) {
            showPage(mPageNo, mActiveCandInPage - 1, false);
            handled = true;
        }
        return handled;
    }

    /**
     * Recomputes the content area and the text sizes after the measured size changes.
     */
    private void onSizeChanged() {
        mContentWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
        mContentHeight = (int) ((getMeasuredHeight() - mPaddingTop - mPaddingBottom) * 0.95f);

        // Finds the smallest integer size whose font height, bottom minus top, reaches half the
        // content height. Example: a content height of 80 stops at the first size with a height of
        // at least 40.
        int textSize = 1;
        mCandidatesPaint.setTextSize(textSize);
        mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
        while (mFmiCandidates.bottom - mFmiCandidates.top < mContentHeight / 2) {
            textSize++;
            mCandidatesPaint.setTextSize(textSize);
            mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
        }
        mImeCandidateTextSize = textSize;
        // Integer arithmetic: an IME size of 30 gives 30 * 3 / 4 = 22.
        mRecommendedCandidateTextSize = (textSize * 3) / 4;
        // Without decoding info the IME size is applied directly.
        if (null == mDecInfo) {
            mCandidateTextSize = mImeCandidateTextSize;
            mCandidatesPaint.setTextSize(mCandidateTextSize);
            mFmiCandidates = mCandidatesPaint.getFontMetricsInt();
            mSuspensionPointsWidth = mCandidatesPaint.measureText(SUSPENSION_POINTS);
        }
        else {
            // Applies the new sizes for the current source and resets mPageNoCalculated, so the
            // page is laid out again. The paint already has the IME size, which setDecodingInfo
            // leaves unmeasured, so the suspension points are measured for it here.
            mSuspensionPointsWidth = mCandidatesPaint.measureText(SUSPENSION_POINTS);
            setDecodingInfo(mDecInfo);
        }

        // The footnote runs the same search and then steps back one size, ending one below the
        // first size that reaches half the content height.
        textSize = 1;
        mFootnotePaint.setTextSize(textSize);
        mFmiFootnote = mFootnotePaint.getFontMetricsInt();
        while (mFmiFootnote.bottom - mFmiFootnote.top < mContentHeight / 2) {
            textSize++;
            mFootnotePaint.setTextSize(textSize);
            mFmiFootnote = mFootnotePaint.getFontMetricsInt();
        }
        textSize--;
        mFootnotePaint.setTextSize(textSize);
        mFmiFootnote = mFootnotePaint.getFontMetricsInt();
    }

    /**
     * Options are added only for page 0 or below, in the order app (with a fixed label), entry,
     * alphabet, symbol, then punctuation, which sets their order on the upper line; other pages
     * start empty.
     */
    private void getOptCandidate(int showPage) {
        mCandidatePage.clear();
        
        //first page: show option
        if (showPage <= 0) {
            //add app
            if (mDecInfo.getExistApp())
                mCandidatePage.addApp("\u5e94\u7528");

            //add entry
            String entry = mDecInfo.getCandidateEntry();
            if (entry != null)
                mCandidatePage.addEntry(entry);

            //add alphabet
            String alphabet = mDecInfo.getCandidateAlphabet();
            if (alphabet != null)
                mCandidatePage.addAlphebet(alphabet);

            //add symbol
            String symbol = mDecInfo.getCandidateSymbol();
            if (symbol != null)
                mCandidatePage.addSymbol(symbol);

            //add symbol puctuations
            if (mDecInfo.isEnableSymbolPrediction() ) {
                // Predicted punctuation: an ASCII comma and period for English input, or when the
                // window contains English, and full-width forms otherwise; outside the predict
                // state none are added.
                if (mDecInfo.isEnglishInput() && mDecInfo.isPredictState()) {
                    mCandidatePage.addSymbol(",");
                    mCandidatePage.addSymbol(".");
                } else {
                    boolean isSymbolType = mDecInfo.isPredictState();
                    if (isSymbolType) {
                        if (mDecInfo.checkCandidateType(PinyinIME.ImeCandWindowType.CAND_WIN_CONTAIN_EN)) {
                            mCandidatePage.addSymbol(",");
                            mCandidatePage.addSymbol(".");
                        } else {
                            mCandidatePage.addSymbol("，");
                            mCandidatePage.addSymbol("。");
                        }
                    }
                }
            }
        }
    }

    // Lay out the candidates of the given page into the lower and upper lines
    // and record where the next page starts.
    private boolean calculatePage(int pageNo) {
        // Returns at once when this page is already laid out; setDecodingInfo resets this cache.
        if (pageNo == mPageNoCalculated) return true;
        mContentWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
        mContentHeight = (int) ((getMeasuredHeight() - mPaddingTop - mPaddingBottom) * 0.95f);
        // With no room yet, nothing is laid out and mPageNoCalculated stays unchanged, so onDraw
        // tries again later.
        if (mContentWidth <= 0 || mContentHeight <= 0)
            return false;
        
        getOptCandidate(pageNo);

        int candSize = mDecInfo.mCandidatesList.size();

        // When the start of the page after pageNo is already recorded, only this page's layout and
        // margins are rebuilt and no start is appended. Otherwise layout begins at the last
        // recorded start, and the position where it ends is appended as the next page's start.
        int fromPage = mDecInfo.mPageStart.size() - 1;
        boolean onlyExtraMargin = false;
        if (mDecInfo.mPageStart.size() > pageNo + 1) {
            onlyExtraMargin = true;
            fromPage = pageNo;
        }

        // Every item is at least 1.2 times the text size wide, the same minimum that onDraw
        // applies.
        float minWidth = mCandidatesPaint.getTextSize() * 1.2f;
        float vertLineWidth = mSeperateLinePaint.getStrokeWidth();

        int pStart = 0;
        int pSize = 0;

        for (int p = fromPage; p <= pageNo; p++) {
            pStart = mDecInfo.mPageStart.get(p);
            pSize = 0;
            float lastItemWidth = 0f;
            float xPos = vertLineWidth;
            // Items are taken until the line is full, and the first item is taken even when it is
            // wider than the line, so a page advances by at least one candidate while any remain.
            // Example: width 200 and every item 41 px with margins and separator; xPos runs 1, 42,
            // 83, 124, 165, and a fifth item would reach 206, so four are taken.
            while (xPos < mContentWidth && pStart + pSize < candSize) {
                int itemPos = pStart + pSize;
                String itemStr = mDecInfo.mCandidatesList.get(itemPos);
                float itemWidth = mCandidatesPaint.measureText(itemStr);
                if (itemWidth < minWidth) {
                    itemWidth = minWidth;
                }
                itemWidth += (mCandidateMargin * 2 + vertLineWidth);
                if (xPos + itemWidth > mContentWidth) {
                    if (pSize != 0) {
                        break;
                    }
                }
                xPos += itemWidth;
                lastItemWidth = itemWidth;
                mCandidatePage.addCandidate(true, itemStr, getCandidateType());
                pSize++;
            }
            // Leftover width becomes extra margin on both sides of each item: in the example, (200
            // - 165) / 4 / 2 = 4.375. When the leftover exceeds the last item's width, the margin
            // is capped at the one stored from earlier layouts, which starts at 0; a single item
            // that fills the line gets no extra margin.
            float margin = (mContentWidth - xPos) / pSize / 2;
            if (mContentWidth - xPos > lastItemWidth) {
                float oldMargin = mCandidatePage.getPageMargin(true);
                margin = (oldMargin > margin) ? margin : oldMargin;
            } else {
                if (pSize == 1) {
                    margin = 0.0f; //When there is only one candidate
                }
            }
            mCandidatePage.setPageMargin(true, margin);
            
            int optIndex= 0;
            xPos = vertLineWidth;
            // Options are measured first to find where the upper candidates begin; an option that
            // does not fit adds no width but stays in the page, and optIndex ends equal to
            // getOptionNum().
            for (optIndex = 0; optIndex < mCandidatePage.getOptionNum(); optIndex++) {
                String optStr = mCandidatePage.getOption(optIndex);
                float optWidth = mCandidatesPaint.measureText(optStr);
                if (optWidth < minWidth) {
                    optWidth = minWidth;
                }
                optWidth += (mCandidateMargin * 2 + vertLineWidth);
                if (xPos + optWidth <= mContentWidth) {
                    xPos += optWidth;
                    lastItemWidth = optWidth;
                }
            }
            
            int upperCandNum = 0;
            // Unlike the lower line, an upper candidate that does not fit ends the line even when
            // none has been taken; pSize keeps counting on from the lower line, so pStart + pSize
            // stays the next unused candidate.
            while (xPos < mContentWidth && pStart + pSize < candSize) {
                int itemPos = pStart + pSize;
                String itemStr = mDecInfo.mCandidatesList.get(itemPos);
                float itemWidth = mCandidatesPaint.measureText(itemStr);
                if (itemWidth < minWidth) {
                    itemWidth = minWidth;
                }
                itemWidth += (mCandidateMargin * 2 + vertLineWidth);
                if (xPos + itemWidth <= mContentWidth) {
                        xPos += itemWidth;
                        lastItemWidth = itemWidth;
                        mCandidatePage.addCandidate(false, itemStr, getCandidateType());
                        upperCandNum++;
                } else {
                    break;
                }
                pSize++;
            }
            // The leftover is shared over the options and the upper candidates together, with the
            // same cap and single-item rules as the lower line.
            margin = (mContentWidth - xPos) / (optIndex + upperCandNum) / 2;
            if (mContentWidth - xPos > lastItemWidth) {
                float oldMargin = mCandidatePage.getPageMargin(false);
                margin = (oldMargin > margin) ? margin : oldMargin;
            } else {
                if (pSize == 1) {
                    margin = 0.0f; //When there is only one candidate
                }
            }
            mCandidatePage.setPageMargin(false, margin);
        }

        // The appended start marks this page's end, which activeCursorForward reads.
        if (!onlyExtraMargin) {
            mDecInfo.mPageStart.add(pStart + pSize);
        }
        mPageNoCalculated = pageNo;
        return true;
    }

    /**
     * Every window type other than CNAD_WIN_DEFAULT marks candidates as symbols, which sends their
     * clicks to onClickSymbol rather than onClickChoice.
     */
    private CandidateType getCandidateType() {
        CandidateType type;
        switch (mDecInfo.getWindowType()) {
            case CNAD_WIN_DEFAULT:
                type = CandidateType.CANDIDATE_DEFAULT;
                break;
            default:
                type = CandidateType.CANDIDATE_SYMBOL;
                break;
        }
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without decoding info or candidates.
        if (mDecInfo == null || mDecInfo.isCandidatesListEmpty()) {
            return;
        }
        if (mPageNoCalculated != mPageNo) {
            calculatePage(mPageNo);
        }
        int pStart = 0;
        int pSize = mCandidatePage.getCandNum();

        float seperatorLineWidth = mSeperateLinePaint.getStrokeWidth();

        float candMargin = mCandidateMargin + mCandidatePage.getPageMargin(true);

        // pStart is 0, so this clamps the active position to the last item; an empty page gives
        // -1, which matches no item.
        if (pStart + mActiveCandInPage >= pStart + pSize) {
            mActiveCandInPage = pSize - 1;
        }
        // Rectangles are re-added in index order below; each loop adds one whenever i reaches the
        // vector's size.
        mCandRects.removeAllElements();

        mCandidatesPaint.setUnderlineText(false);
        float xEndPos = 0;
        float minWidth = mCandidatesPaint.getTextSize() * 1.2f;
        float xPos = mPaddingLeft + seperatorLineWidth;
        // The lower baseline centres the text height in the bottom half and then subtracts the
        // negative top metric. Example: height 100 and text height 40 with top -32 give 50 + 5 +
        // 32 = 87.
        int yPos = getMeasuredHeight() / 2
                + (getMeasuredHeight() / 2 - (mFmiCandidates.bottom - mFmiCandidates.top)) / 2
                - mFmiCandidates.top;
        // The lower line holds page positions 0 to getLineNum(true) - 1.
        for (int i = 0; i < mCandidatePage.getLineNum(true); i++) {
            float footnoteSize = 0;
            String footnote = null;
            if (mShowFootnote) {
                footnote = Integer.toString(i + 1);
                footnoteSize = mFootnotePaint.measureText(footnote);
                assert (footnoteSize < candMargin);
            }
            String cand = mCandidatePage.getString(i);
            float candWidth = mCandidatesPaint.measureText(cand);
            float centerOffset = 0.0f;
            // Short items are widened to minWidth with their text centred inside, matching the
            // widths calculatePage used.
            if (candWidth < minWidth) {
                centerOffset = (minWidth - candWidth) / 2;
                candWidth = minWidth;
            }
            float itemWidth = candWidth + 2 * candMargin;

            // The highlight cell fills the bottom half inside the padding, inset by one pixel.
            if (mActiveCandInPage == i && mEnableActiveHighlight) {
                mActiveCellRect.set(xPos, getHeight() / 2 + mPaddingTop + 1, xPos + itemWidth, getHeight()
                        - mPaddingBottom - 1);
                mActiveCellDrawable.setBounds((int) mActiveCellRect.left,
                        (int) mActiveCellRect.top,
                        (int) mActiveCellRect.right,
                        (int) mActiveCellRect.bottom);
                mActiveCellDrawable.draw(canvas);
            }

            if (mCandRects.size() < pSize) {
                mCandRects.add(new RectF());
            }
            // The hit rectangle spans the item width plus one pixel on each side, and the text's
            // vertical extent around the baseline.
            mCandRects.elementAt(i).set(xPos - 1,
                    yPos + mFmiCandidates.top,
                    xPos + itemWidth + 1,
                    yPos + mFmiCandidates.bottom);
            if (mShowFootnote) {
                canvas.drawText(footnote,
                                xPos + (candMargin - footnoteSize) / 2,
                                yPos,
                                mFootnotePaint);
            }
            xPos += candMargin;

            // Text that would run past the content width is cut and ended with "...", as for a
            // single item wider than the line, which calculatePage accepts as the lower line's
            // first item.
            if (candWidth > mContentWidth - xPos - centerOffset) {
                cand = getLimitedCandidateForDrawing(cand, mContentWidth - xPos - centerOffset);
            }

            if (mActiveCandInPage == i && mEnableActiveHighlight) {
                mCandidatesPaint.setColor(mActiveCandidateColor);
            } else {
                mCandidatesPaint.setColor(mNormalCandidateColor);
            }
            canvas.drawText(cand,
                            xPos + centerOffset,
                            yPos,
                            mCandidatesPaint);
            xPos += candWidth + candMargin;
            // xEndPos keeps the lower line's last separator so the upper line can line up with it.
            xEndPos = xPos;
            canvas.drawLine(xPos, mPaddingTop + getMeasuredHeight() * .5f, xPos,
                    getMeasuredHeight() - mPaddingBottom, mSeperateLinePaint);
            xPos += (seperatorLineWidth);
        }
        
        //draw the horizontal line between the upper and lower pages
        canvas.drawLine(mPaddingLeft + 1, (getMeasuredHeight() - seperatorLineWidth) * .5f,
                        getMeasuredWidth() - mPaddingRight - 1, (getMeasuredHeight() - seperatorLineWidth) * .5f,
                        mSeperateLinePaint);
        
        // The upper line uses its own page margin and starts again at the left edge.
        candMargin = mCandidateMargin + mCandidatePage.getPageMargin(false);
        xPos = mPaddingLeft + seperatorLineWidth;
        // Same centring as the lower baseline, in the top half.
        yPos = (getMeasuredHeight() / 2 - (mFmiCandidates.bottom - mFmiCandidates.top)) / 2
               - mFmiCandidates.top;
        // The upper page continues after the items of the lower page.
        for (int i = mCandidatePage.getLineNum(true); i < pSize; i++) {
            float footnoteSize = 0;
            String footnote = null;
            if (mShowFootnote) {
                // Footnote numbers continue from the lower line, since i continues from it.
                footnote = Integer.toString(i + 1);
                footnoteSize = mFootnotePaint.measureText(footnote);
                assert (footnoteSize < candMargin);
            }

            String cand = mCandidatePage.getString(i);
            float candWidth = mCandidatesPaint.measureText(cand);
            float centerOffset = 0.0f;
            if (candWidth < minWidth) {
                centerOffset = (minWidth - candWidth) / 2;
                candWidth = minWidth;
            }

            float itemWidth = candWidth + 2 * candMargin;

            if (mActiveCandInPage == i && mEnableActiveHighlight) {
                mActiveCellRect.set(xPos, mPaddingTop + 1, xPos + itemWidth, getHeight() / 2
                        - mPaddingBottom - 1);
                mActiveCellDrawable.setBounds((int) mActiveCellRect.left,
                        (int) mActiveCellRect.top,
                        (int) mActiveCellRect.right,
                        (int) mActiveCellRect.bottom);
                mActiveCellDrawable.draw(canvas);
            }

            if (mCandRects.size() < pSize) {
                mCandRects.add(new RectF());
            }
            mCandRects.elementAt(i).set(xPos - 1,
                    yPos + mFmiCandidates.top,
                    xPos + itemWidth + 1,
                    yPos + mFmiCandidates.bottom);
            if (mShowFootnote) {
                canvas.drawText(footnote,
                                xPos + (candMargin - footnoteSize) / 2,
                                yPos,
                                mFootnotePaint);
            }
            xPos += candMargin;

            if (candWidth > mContentWidth - xPos - centerOffset) {
                cand = getLimitedCandidateForDrawing(cand, mContentWidth - xPos - centerOffset);
            }

            if (mActiveCandInPage == i && mEnableActiveHighlight) {
                mCandidatesPaint.setColor(mActiveCandidateColor);
            } else {
                // mCandType was set by getString just above; entry and app items are drawn blue
                // and underlined.
                if (mCandType == CandidateType.CANDIDATE_ENTRY
                        || mCandType == CandidateType.CANDIDATE_APP) {
                    mCandidatesPaint.setColor(Color.BLUE);
                    mCandidatesPaint.setUnderlineText(true);
                } else {
                    mCandidatesPaint.setColor(mNormalCandidateColor);
                    mCandidatesPaint.setUnderlineText(false);
                }
            }
            canvas.drawText(cand,
                            xPos + centerOffset,
                            yPos,
                            mCandidatesPaint);
            xPos += candWidth + candMargin;
            // A separator within minWidth / 3 of the lower line's last separator is moved onto it.
            // Example: with xEndPos 165 and minWidth 24, any xPos between 157 and 173 becomes 165.
            if ((xPos > xEndPos - minWidth / 3) && (xPos < minWidth / 3 + xEndPos))
                xPos = xEndPos;
            canvas.drawLine(xPos, mPaddingTop, xPos, getMeasuredHeight() * .5f
                    - mPaddingBottom, mSeperateLinePaint);
            xPos += (seperatorLineWidth);
        }
        // Arrow state is refreshed after every draw that reaches this point.
        if (mArrowUpdater != null) {
            mArrowUpdater.updateArrowStatus();
        }
    }

    // Shorten the candidate and append suspension points so that it fits
    // into widthForDrawing.
    private String getLimitedCandidateForDrawing(String item, float widthForDrawing) {
        // Drops one character at a time until the prefix plus "..." fits or one character remains;
        // a one-character item comes back unchanged, and a longer one loses at least its last
        // character. Example: "abcdef" with room for three letters and the dots becomes "abc...".
        int subLen = item.length();
        if (subLen > 1) {
            float w;
            do {
                subLen--;
                w = mCandidatesPaint.measureText(item, 0, subLen);
            } while ((w + mSuspensionPointsWidth > widthForDrawing) && (1 < subLen));
            item = item.substring(0, subLen) + SUSPENSION_POINTS;
        }
        return item;
    }

    /**
     * Returns -1 until the page is ready and a draw has made a rectangle for every item.
     */
    private int mapToItemInPage(int x, int y) {
        if (!mDecInfo.pageReady(mPageNo)) return -1;
        if (mCandRects.size() == 0) return -1;
        int pSize = mCandidatePage.getCandNum();
        if (mCandRects.size() < pSize || pSize == 0)
            return -1;

        float nearestDis = Float.MAX_VALUE;
        int nearestIndex = -1;
        for (int i = 0; i < pSize; i++) {
            RectF r = mCandRects.elementAt(i);
            // The inside test is strict, so a point on a border or in a gap falls through to the
            // nearest-centre search. Example: centres at (20, 30) and (60, 30) with a touch at
            // (45, 10) give squared distances 1025 and 625, so item 1 is chosen.
            if (r.left < x && r.right > x && r.top < y && r.bottom > y) {
                return i;
            } else {
                float disx = (r.left + r.right) / 2 - x;
                float disy = (r.top + r.bottom) / 2 - y;
                float dis = disx * disx + disy * disy;
                if (dis < nearestDis) {
                    nearestDis = dis;
                    nearestIndex = i;
                }
            }
        }
        return nearestIndex;
    }

    /**
     * The base class handles ordinary touch dispatch; the candidate handling is in
     * onTouchEventReal.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Events are consumed but ignored until the page shown is laid out. The gesture detector sees
     * each event first, and when it handles one, any pending highlight change is cancelled.
     */
    public boolean onTouchEventReal(MotionEvent event) {
        if (mDecInfo == null || !mDecInfo.pageReady(mPageNo) || mPageNoCalculated != mPageNo)
            return true;

        int x = (int) event.getX();
        int y = (int) event.getY();
        if (mGestureDetector.onTouchEvent(event)) {
            mTimer.removeTimer();
            return true;
        }

        int index;
        switch (event.getAction()) {
            // On touch down, the touched item is highlighted at once through a zero-delay timer.
            case MotionEvent.ACTION_DOWN:
                index = mapToItemInPage(x, y);
                if (index >= 0) {
                    mTimer.startTimer(0, mPageNo, index);
                }
                break;
            // Restarts only when the item under the finger changes, so moving within one item
            // posts nothing.
            case MotionEvent.ACTION_MOVE:
                index = mapToItemInPage(x, y);
                if (index >= 0) {
                    if (index != mTimer.getActiveCandOfPageToShow()
                            || mPageNo != mTimer.getPageToShow()) {
                        mTimer.startTimer(0, mPageNo, index);
                    }
                }
                break;
            // The item under the lift point is committed, wherever the touch began.
            case MotionEvent.ACTION_UP:
                doClickCandidate(x, y);
                break;
        }
        return true;
    }
    /**
     * getString sets mCandType, which picks the listener call: options report their kind, and
     * candidates report their global index. After 100 ms the page is shown again with no active
     * item and highlighting off.
     */
    private void doClickCandidate(int x, int y) {
        int index = mapToItemInPage(x, y);
        if (index >= 0) {
            String cand = mCandidatePage.getString(index);
            invalidate();
            switch (mCandType) {
                case CANDIDATE_ENTRY:
                    mCvListener.onClickEntry(cand);
                    break;
                case CANDIDATE_SYMBOL:
                    mCvListener.onClickSymbol(cand);
                    break;
                case CANDIDATE_ALPHEBET:
                    mCvListener.onClickAlphabet(cand);
                    break;
                case CANDIDATE_APP:
                    mCvListener.onClickApp();
                    break;
                default:
                    // Converts the page position to a global index; getHzIndex gives -1 for
                    // options, which is then not reported.
                    index = mCandidatePage.getHzIndex(index);
                    if (index >= 0)
                        mCvListener.onClickChoice(index);
                    break;
            }
            mTimer.startTimer(100, mPageNo, -1);
        }
    }
}
