/*
 * Builds a fixed Android layout for an in-app message and can swap its body for a web page. The
 * constructor creates the whole view tree at once, in this order: a gray-framed column, a blue
 * title bar with icon and title, a weighted scroll area, and a blue bar holding two buttons. The
 * scroll area holds a header, a rating row, a footer, a description and an image. addStarRow fills
 * the rating row using the star bitmaps and the pattern the constructor picked. showContent later
 * hides the title bar and replaces the body with a WebView. release destroys that WebView, and
 * setRightButtonListener wires the one button left visible.
 */
package cn.jpush.android.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.storage.Logger;
import cn.jpush.android.ui.JsInterfaceBridge;
import cn.jpush.android.ui.WebViewClientImpl;

import java.io.IOException;
import java.util.Random;

public final class InAppView extends LinearLayout
{
    /**
     * Pixel width of the display, read once in the constructor. Each bottom button gets half of
     * it, so a 1080 px screen gives two 540 px buttons.
     */
    private int screenWidth;
    /**
     * The message this view was built for. showContent hands it to both the page bridge and the
     * WebView client.
     */
    private AbstractMessage callback;
    private LinearLayout titleBar;
    private ScrollView scrollView;
    private Context context;
    private LinearLayout contentLayout;
    private LinearLayout bodyLayout;
    private LinearLayout imageContainer;
    private LinearLayout buttonBar;
    private LinearLayout starLayout;
    private TextView titleText;
    private TextView headerText;
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView footerText;
    private TextView descriptionText;
    ImageView iconView;
    ImageView contentImage;
    Bitmap thumbnailBitmap;
    Bitmap previewBitmap;
    private Button leftButton;
    private Button rightButton;
    private WebView webView;
    /**
     * Display density, used to scale the content image from a 220 by 300 base, so at density 2.0
     * the image is 440 by 600 pixels.
     */
    private float displayDensity;
    /**
     * The two star images loaded from assets in the constructor. Either stays null if its asset
     * fails to open or decode, and addStarRow then skips the filled run or sets a null bitmap.
     */
    private Bitmap filledBitmap = null;
    private Bitmap emptyBitmap = null;
    /**
     * Row of layoutPatterns chosen at random in the constructor. It must be a valid index before
     * addStarRow reads it.
     */
    private int patternIndex = 0;
    /**
     * Each pair decides the fourth and fifth star: 0 gives the filled image and any other value
     * the empty one. With filledBitmap loaded, {0,0} yields five filled stars, {1,1} three filled
     * and two empty, and {0,1} four filled and one empty.
     */
    int layoutPatterns[][] = {
        {0, 0}, {1, 1}, {0, 1}
    };
    /**
     * Created together with the view and given this instance; its behaviour lives in
     * MessageHandler.
     */
    Handler handler = new MessageHandler(this);

	/**
	 * Twelve strings filled once by the static block below. The constructor, addStarRow and
	 * showContent read them by index for asset names, labels, the page encoding and the bridge
	 * name.
	 */
	private static final String decodedStrings[];

	// Decodes the string table by XOR-ing each character with a rotating five-value key.
	static {
		// The outer loop produces one table entry per pass. step starts at -1, so the default case
		// fills slot 0 first, cases 0 to 9 then fill slots 1 to 10, and case 10 fills slot 11.
		String[] table = new String[12];
		int slot = 0;
		String encoded = "";
		int step = -1;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int done;
			if (length <= 1) {
				done = 0;
			} else {
				done = 1;
			}
			// Alternates between changing one character (done == 0) and checking whether the whole
			// array is processed (done == 1). It leaves only once pos reaches length.
			while (true) {
				if (done == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						// The key repeats every five positions. Index 7 takes 7 % 5 = 2 and is
						// XORed with 29, while index 5 wraps back to 88.
						switch (keyPos % 5) {
							case 0:
								key = 88;
								break;
							case 1:
								key = 118;
								break;
							case 2:
								key = 29;
								break;
							case 3:
								key = 36;
								break;
							default:
								key = 41;
								break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyPos + 1;
						// For a non-empty array this break runs after every character, so each
						// pass changes exactly one position before the length check.
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					done = 1;
					continue;
				}
				if (length <= pos) {
					// intern() makes equal table entries share a single String instance.
					String value = new String(chars).intern();
					switch (step) {
						case 0:
							table[slot] = value;
							slot = 2;
							encoded = "";
							step = 1;
							continue outer;
						case 1:
							table[slot] = value;
							slot = 3;
							encoded = "";
							step = 2;
							continue outer;
						case 2:
							table[slot] = value;
							slot = 4;
							encoded = "";
							step = 3;
							continue outer;
						case 3:
							table[slot] = value;
							slot = 5;
							encoded = "";
							step = 4;
							continue outer;
						case 4:
							table[slot] = value;
							slot = 6;
							encoded = "";
							step = 5;
							continue outer;
						case 5:
							table[slot] = value;
							slot = 7;
							encoded = "";
							step = 6;
							continue outer;
						case 6:
							table[slot] = value;
							slot = 8;
							encoded = "";
							step = 7;
							continue outer;
						case 7:
							table[slot] = value;
							slot = 9;
							encoded = "";
							step = 8;
							continue outer;
						case 8:
							table[slot] = value;
							slot = 10;
							encoded = "";
							step = 9;
							continue outer;
						case 9:
							table[slot] = value;
							slot = 11;
							encoded = "";
							step = 10;
							continue outer;
						case 10:
							table[slot] = value;
							// Only this case assigns the final field and leaves the loops. Every
							// earlier case resets encoded and restarts the outer loop for the next
							// slot.
							decodedStrings = table;
							break outer;
						default:
							table[slot] = value;
							slot = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				done = 0;
			}
		}
	}

    /**
     * Screen metrics, star bitmaps and patternIndex are all set before any child view is built,
     * because the button width, the image size and addStarRow depend on them. Asset failures are
     * swallowed, so the view is always built, possibly with empty images.
     */
    public InAppView(Context context, AbstractMessage args)
    {
        super(context, null);
        Logger.debug();
        this.context = context;
        callback = args;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        displayDensity = this.context.getResources().getDisplayMetrics().density;
        // An IOException here leaves both star bitmaps null; decodeStream can also return null for
        // unreadable data.
        try {
            filledBitmap = BitmapFactory.decodeStream(this.context.getAssets().open(decodedStrings[6]));
            emptyBitmap = BitmapFactory.decodeStream(this.context.getAssets().open(decodedStrings[5]));
        } catch (IOException e) {}
        // Picks 0, 1 or 2 with equal chance, so separate instances may show different star
        // patterns.
        patternIndex = new Random().nextInt(layoutPatterns.length);

        android.widget.LinearLayout.LayoutParams param = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.FILL_PARENT
           );
        // param is reused for contentLayout below, so both this view and the framed column fill
        // their parent.
        setLayoutParams(param);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(5, 5, 5, 5);
        contentLayout = new LinearLayout(this.context);
        contentLayout.setOrientation(this.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        // The 1 px padding over the gray background draws a thin border around all content.
        contentLayout.setPadding(1, 1, 1, 1);
        contentLayout.setBackgroundColor(Color.rgb(0x75, 0x75, 0x75));
        addView(contentLayout, param);
        // The title bar has a fixed height of 75 raw pixels, not scaled by density. It holds a 72
        // by 72 icon followed by the title text.
        android.widget.LinearLayout.LayoutParams param2 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, 75);
        titleBar = new LinearLayout(this.context);
        titleBar.setBackgroundColor(Color.rgb(0, 0xa0, 0xc8));
        titleBar.setPadding(5, 5, 5, 5);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER);
        contentLayout.addView(titleBar, param2);
        android.widget.LinearLayout.LayoutParams param5 = new
           android.widget.LinearLayout.LayoutParams(72, 72);
        iconView = new ImageView(this.context);
        iconView.setScaleType(ScaleType.FIT_XY);
        // The icon stays empty if the asset cannot be opened or BitmapFactory returns null.
        try {
        	Bitmap bitmap = BitmapFactory.decodeStream(this.context.getAssets().open(decodedStrings[11]));
        	if(bitmap!=null) {
                iconView.setImageBitmap(bitmap);
        	}
        } catch(IOException e) {}
        titleBar.addView(iconView, param5);
        android.widget.LinearLayout.LayoutParams param3 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        titleText = new TextView(this.context);
        // One line of at most 10 ems keeps a long title from wrapping inside the fixed-height bar.
        titleText.setMaxEms(10);
        titleText.setMaxLines(1);
        titleText.setSingleLine(true);
        titleText.setTextColor(Color.BLACK);
        titleText.setPadding(15,0,0,0);
        titleText.setTextSize(20);
        titleBar.addView(titleText, param3);
        android.widget.LinearLayout.LayoutParams param4 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        scrollView = new ScrollView(this.context);
        // Weight 1 lets the scroll area take all the height left between the title bar and the
        // button bar. This keeps the buttons on screen however long the body grows.
        param4.weight = 1.0F;
        contentLayout.addView(scrollView, param4);
        android.widget.LinearLayout.LayoutParams param6 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        bodyLayout = new LinearLayout(this.context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(bodyLayout, param6);
        android.widget.LinearLayout.LayoutParams param7 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        // The 1 px top margin lets the gray parent show through as a divider above the header.
        // Later rows repeat the same margin.
        param7.setMargins(0, 1, 0, 0);
        headerText = new TextView(this.context);
        headerText.setPadding(20,5,0,5);
        headerText.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
        headerText.setText(decodedStrings[8]);
        headerText.setTextColor(Color.BLACK);
        headerText.setTextSize(15);
        bodyLayout.addView(headerText, param7);
        android.widget.LinearLayout.LayoutParams param8 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        param8.setMargins(0, 1, 0, 0);
        // This row places the three info lines on the left, which take the spare width through
        // weight 1 on param10, and the star column on the right.
        LinearLayout starLineAndInfotext = new LinearLayout(this.context);
        starLineAndInfotext.setBackgroundColor(Color.rgb(0xf7, 0xf8, 0xf9));
        starLineAndInfotext.setGravity(Gravity.CENTER);
        bodyLayout.addView(starLineAndInfotext, param8);
        android.widget.LinearLayout.LayoutParams param9 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        android.widget.LinearLayout.LayoutParams param10 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        param10.weight = 1.0F;
        LinearLayout starAndInfo = new LinearLayout(this.context);
        starAndInfo.setOrientation(LinearLayout.VERTICAL);
        starLineAndInfotext.addView(starAndInfo, param10);
        infoText1 = new TextView(this.context);
        infoText1.setPadding(20,10,5,5);
        infoText1.setTextColor(Color.BLACK);
        infoText1.setTextSize(12);
        // param9 is shared by all three info lines; each is sized to its own content.
        starAndInfo.addView(infoText1, param9);
        infoText2 = new TextView(this.context);
        infoText2.setPadding(20,5,5,5);
        infoText2.setTextColor(Color.BLACK);
        infoText2.setTextSize(12);
        starAndInfo.addView(infoText2, param9);
        infoText3 = new TextView(this.context);
        infoText3.setPadding(20,5,5,10);
        infoText3.setTextColor(Color.BLACK);
        infoText3.setTextSize(12);
        starAndInfo.addView(infoText3, param9);

        android.widget.LinearLayout.LayoutParams param11 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
         param10.weight = 1.0F;
        starLayout = new LinearLayout(this.context);
        starLayout.setOrientation(LinearLayout.VERTICAL);
        starLayout.setGravity(Gravity.CENTER);
        // The 100 px right padding holds the star column away from the right edge.
        starLayout.setPadding(0, 0, 100, 0);
        starLineAndInfotext.addView(starLayout, param11);
        // Must come after patternIndex and both star bitmaps are set, since addStarRow reads them.
        addStarRow(starLayout);
        footerText = new TextView(this.context);
        footerText.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
        headerText.setTextSize(15);
        footerText.setPadding(20,5,5,5);
        footerText.setTextColor(Color.BLACK);
        footerText.setText(decodedStrings[4]);
        // param7 is reused, so the footer gets the same full width and 1 px divider as the header.
        bodyLayout.addView(footerText, param7);
        android.widget.LinearLayout.LayoutParams param12 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        param12.setMargins(0, 1, 0, 0);
        descriptionText = new TextView(this.context);
        descriptionText.setBackgroundColor(Color.rgb(0xf7, 0xf8, 0xf9));
        descriptionText.setTextSize(12);
        descriptionText.setPadding(20,20,20,20);
        descriptionText.setTextColor(Color.BLACK);
        bodyLayout.addView(descriptionText, param12);
        android.widget.LinearLayout.LayoutParams param13 = new
           android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
           );
        imageContainer = new LinearLayout(this.context);
        imageContainer.setOrientation(LinearLayout.VERTICAL);
        imageContainer.setGravity(Gravity.CENTER);
        imageContainer.setPadding(0,20,0,0);
        bodyLayout.addView(imageContainer, param13);
        // The size is given in density-independent units and converted here. The int cast
        // truncates, so at density 1.5 the image is 330 by 450 pixels.
        android.widget.LinearLayout.LayoutParams param14 = new
           android.widget.LinearLayout.LayoutParams((int) (220 * displayDensity),
                (int) (300 * displayDensity)
           );
        contentImage = new ImageView(this.context);
        contentImage.setScaleType(ScaleType.FIT_XY);
        try {
        	// The image keeps no content if its asset is missing or cannot be decoded.
        	Bitmap bitmap = BitmapFactory.decodeStream(this.context.getAssets().open(decodedStrings[7]));
        	if(bitmap!=null) {
        		contentImage.setImageBitmap(bitmap);
        	}
        } catch(IOException e) {}
        imageContainer.addView(contentImage, param14);
        android.widget.LinearLayout.LayoutParams param15 = new
            android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            );

 		  buttonBar = new LinearLayout(this.context);
        buttonBar.setBackgroundColor(Color.rgb(0, 0xa0, 0xc8));
        buttonBar.setPadding(5, 5, 5, 5);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);
        contentLayout.addView(buttonBar, param15);
             // Both buttons share param16, so together they span the full screen width inside the
             // padded bar.
             android.widget.LinearLayout.LayoutParams param16 = new
                android.widget.LinearLayout.LayoutParams(screenWidth / 2,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        leftButton = new Button(this.context);
        leftButton.setText(decodedStrings[10]);
        buttonBar.addView(leftButton, param16);
        rightButton = new Button(this.context);
        rightButton.setText(decodedStrings[9]);
        buttonBar.addView(rightButton, param16);
    }

    /**
     * Adds a horizontal row of star images to starLayout, then a count line beneath it. Three
     * filled stars come first when filledBitmap exists, followed by two stars chosen by
     * layoutPatterns[patternIndex].
     */
    private void addStarRow(LinearLayout starLayout)
    {
        android.widget.LinearLayout.LayoutParams starParam = new android.widget.LinearLayout.LayoutParams(
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout linearlayout = new LinearLayout(context);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        linearlayout.setGravity(Gravity.CENTER);
        starLayout.addView(linearlayout, starParam);
        if(filledBitmap != null)
        {
            for(int i = 0; i < 3; i++)
            {
                ImageView imageview = new ImageView(context);
                imageview.setImageBitmap(filledBitmap);
                linearlayout.addView(imageview, starParam);
            }
        }
        // properties[0] and properties[1] pick the fourth and fifth star; 0 selects filled and
        // anything else empty.
        int properties[] = layoutPatterns[patternIndex];
        if(properties.length == 2)
        {
            ImageView imageview1 = new ImageView(context);
            imageview1.setImageBitmap(properties[0] != 0 ? emptyBitmap : filledBitmap);
            linearlayout.addView(imageview1, starParam);
            ImageView imageview2 = new ImageView(context);
            imageview2.setImageBitmap(properties[1] != 0 ? emptyBitmap : filledBitmap);
            linearlayout.addView(imageview2, starParam);
        } else
        {
            for(int i = 0; i < 2; i++)
            {
                ImageView imageview3 = new ImageView(context);
                imageview3.setImageBitmap(emptyBitmap);
                linearlayout.addView(imageview3, starParam);
            }

        }
        // nextInt(2000) returns 0 to 1999, so the shown number lies between 200 and 2199. Table
        // entry 0 follows it, and a fresh value is drawn for each view.
        Random random = new Random();
        TextView textview = new TextView(context);
        textview.setPadding(10, 5, 5, 5);
        textview.setTextSize(15);
        textview.setText((new StringBuilder(String.valueOf(random.nextInt(2000) + 200))).append(decodedStrings[0]).toString());
        starLayout.addView(textview, starParam);
    }

    /**
     * Destroys the WebView that showContent created. Before showContent has run, webView is null
     * and nothing happens.
     */
    public final void release()
    {
        if(webView != null)
            webView.destroy();
    }

    @Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Attaches the click handler to the right button, which is the only button left visible after
     * showContent.
     */
    public final void setRightButtonListener(android.view.View.OnClickListener listener)
    {
        if(rightButton != null)
            rightButton.setOnClickListener(listener);
    }

    /**
     * Turns the view into a page viewer. It hides the title bar, removes every native body child,
     * then adds a new WebView loading url. The WebView is kept in webView so release can destroy
     * it. Nothing happens if bodyLayout is null.
     */
    public final void showContent(String url, boolean showAll, boolean useHtml)
    {
        new StringBuilder(decodedStrings[3]).append(url).toString();
        Logger.debug();
        if(bodyLayout != null)
        {
            titleBar.setVisibility(View.GONE);
            bodyLayout.removeAllViews();
            LayoutParams webViewParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            webViewParam.weight = 1.0F;
            webView = new WebView(context);
            // Clearing the cache together with LOAD_NO_CACHE makes each call fetch the page from
            // the network instead of a stored copy.
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName(decodedStrings[2]);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Before 4.2 a page could reach any public method of the bridge through reflection,
            // so the bridge is only handed to pages on 4.2 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                webView.addJavascriptInterface(new JsInterfaceBridge(context, callback), decodedStrings[1]);
            // The bridge and this client both receive the same message object the view was
            // constructed with.
            webView.setWebViewClient(new WebViewClientImpl(callback));
            webView.loadUrl(url);
            webView.requestFocus();
            bodyLayout.addView(webView, webViewParam);
            // Only the right button remains, and its action comes from setRightButtonListener.
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

}
