/*
 * Shared constants for the reader: debug and usage-report switches, thumbnail size, the style
 * choices for the article view, a retry limit, paths inside the book archive, XML names,
 * product-detail keys and book-origin codes. All are static, so they are read directly and never
 * through an instance.
 */
package com.bn.nook.rdrpcommon;

public final class Constants {
    
    public static final boolean DBG = true;
    
    /**
     * Resolves to the name of this class's own package, com.bn.nook.rdrpcommon.
     */
    public static final String COMPONENT = Constants.class.getPackage().getName();
    
    public static final String REPORT_USAGE_PREFIX = "DrpReader__";
    public static final boolean REPORT_USAGE = true;
    public static final boolean PAGE_TURN_TEST = false;
    /**
     * Width and height are not final, so any code can change them at run time.
     */
    public static int THUMBNAIL_WIDTH = 130;
    public static int THUMBNAIL_HEIGHT = 180;
    
    /**
     * BACKGROUND_COLOR and TEXT_COLOR have six entries each.
     */
    public static final String[] BACKGROUND_COLOR = {"#ffffff","#515151","#cacaca","#fefefe", "#a69d94", "#fef2da"};
    public static final String[] TEXT_COLOR = {"#000000","#ffffff","#515151","#6c6058", "#fafdf2", "#000000"};
    /**
     * MARGIN and LINE_HEIGHT have three entries each.
     */
    public static final String[] MARGIN = {"17px", "47px", "67px"};
    public static final String[] LINE_HEIGHT = {"125%", "150%", "200%"};
    
    // font is the same for all typefaces
    public static final int FONT_SIZE[] = {19, 21, 23, 26, 29, 31, 34, 37};
    
    /**
     * These hold the same percentages as the LINE_HEIGHT strings, as plain numbers.
     */
    public static final int LINE_HEIGHT_1 = 125;
    public static final int LINE_HEIGHT_2 = 150;
    public static final int LINE_HEIGHT_3 = 200;
    
    /**
     * Upper limit on reloads of a failing URL in ArticlesAdapter's WebView client; a URL is loaded
     * again after its first, second and third failure, and not after later ones.
     */
    public static final int RETRY_COUNT = 3;
    
    /**
     * Locations inside the book archive; OPS_PREFIX is put in front of every article ref before it
     * is read from ContentReader.
     */
    public static class Path {
        public static final String PUB_OPF = "OPS/pub.opf";
        public static final String REPLICAMAP = "OPS/replicaMap.xml";
        public static final String OPS_PREFIX = "OPS/";
    }
    
    /**
     * Element and attribute names; several of them differ only in letter case (TITLE and
     * TOC_TITLE, PAGE_NUM and PAGE_NUM_LOWCASE), so each is a separate key in any case-sensitive
     * match.
     */
    public static class Xml {
        public static final String TOC = "TOC";
        public static final String EPUB_TARGET = "ePubTarget";
        public static final String GROUP = "Group";
        public static final String ARTICLE = "Article";
        public static final String PAGE = "Page";
        public static final String REF = "ref";
        public static final String TITLE = "title";
        public static final String TOC_TITLE = "Title";
        public static final String TOC_ENTRY = "TocEntry";
        public static final String BYLINE = "byline";
        public static final String PAGES = "Pages";
        public static final String ARTICLES = "Articles";
        public static final String SUMMARY = "Summary";
        public static final String ID = "id";
        public static final String THUMB_FILE = "thumbFile";
        public static final String FILE = "file";
        public static final String DC_TITLE = "dc:title";
        public static final String PAGE_NUM = "pageNum";   
        public static final String PAGE_NUM_LOWCASE = "pagenum";
    }
    
    /**
     * Keys for extras that carry product details.
     */
    public static class ProductDetailsKeys {
        public static final String TYPE_KEY = "product_details_type";
        public static final String EAN_KEY = "product_details_ean";
        public static final String SAMPLE_EAN_KEY = "product_details_sample_ean";
        public static final String TITLE_KEY = "product_details_title";
        public static final String AUTHOR_KEY = "product_details_author";
        public static final String PRICE_KEY = "product_details_price";
        public static final String IS_PURCHASABLE_KEY = "product_details_is_purchasable";
        public static final String LENDING_STATE_KEY = "product_details_lending_state";
        public static final String DESC_KEY = "product_details_desc";
        public static final String LAUNCHED_FROM_SHOP = "product_details_launched_from_shop";
        public static final String COVER_URL_KEY = "product_details_thumbnail_url";
        public static final String EXTRA_CONTENT_URI = "product_details_extra_contenturi";
    }
    
    // DNA to check if book is from InStore, sideloaded or locker etc
    public static class BookDna {
        /**
         * Codes for where a book came from; each origin has its own value.
         */
        public static final int LOCKER_BOOK = 0;
        public static final int SIDELOADED_BOOK = 1;
        public static final int INSTORE_BOOK = 2;
    }
}
