/*
 * Holds the app's shared constants as public static fields. These cover school identifiers and
 * per-feature school lists, the API, cache and lookup URLs, and string keys for book kinds, detail
 * screens, data-store ids, handler ids and SharedPreferences entries. Integer codes for handler
 * messages are also defined here. The fields down to the picture-setting group are not final and
 * can be reassigned at runtime, but fields built from other fields are computed once at class
 * initialization and do not follow later changes. Every key works only by string equality, so the
 * value matters, not the field name.
 */
package com.telrofen.base;

import android.os.Environment;

public class TelroFenDefines {

    /**
     * School identifiers are short lowercase strings; School_Key selects the active one.
     */
    public static String School_Seu = "seu";
    public static String School_Nju = "nju";
    public static String School_Shift = "shift";
    public static String School_Njupt="njupt";
    public static String School_Nja = "njarti";
    public static String School_Jlxy = "jlxy";
    public static String School_Njc = "njcmee";
    public static String School_Yzu="yzu";
    public static String School_Ccsu="ccsu";
    public static String School_Nuaa="nuaa";
    public static String School_Nuaajc="nuaajc";
    /**
     * Starts as "seu", the value of School_Seu. HttpUrl concatenates this value once during class
     * initialization, so its host contains "seu", and reassigning School_Key later does not
     * rebuild that URL.
     */
    public static String School_Key = School_Seu;

    /**
     * Each array copies the current string values at initialization: Schools has five entries,
     * UpdateSchools six (the same five plus Jlxy, in a different order), JPushSchools two and
     * VerifyCodeSchools one. Reassigning a School_ field afterwards leaves these arrays unchanged.
     */
    public static String[]Schools={TelroFenDefines.School_Seu,TelroFenDefines.School_Nju,TelroFenDefines.School_Nuaa,TelroFenDefines.School_Nja,TelroFenDefines.School_Nuaajc};
    public static String[]UpdateSchools={TelroFenDefines.School_Seu,TelroFenDefines.School_Nju,
            TelroFenDefines.School_Jlxy,TelroFenDefines.School_Nuaa,TelroFenDefines.School_Nja
            ,TelroFenDefines.School_Nuaajc};
    public static String[]JPushSchools={TelroFenDefines.School_Seu,TelroFenDefines.School_Nju};
    public static String[]VerifyCodeSchools={School_Jlxy};


    // API endpoint, built from the current school key
    public static String HttpUrl="http://api."+School_Key+".mobile.campuslib.example/api.php";

    /**
     * These keys use their own names as values, which keeps each one distinct from the others in
     * this group.
     */
    public static String Session_Key="Session_Key";
    public static String User_Key="User_Key";
    public static String Book_Key="Book_Key";

    public static String Book_Tushu="Book_Tushu";

    public static String Book_WenXian="Book_WenXian";

    public static String Book_QiKan="Book_QiKan";

    public static String Book_LunWen="Book_LunWen";

    /**
     * BookKind_ and LunWenKind_ values are plain tags; code choosing a kind compares against these
     * exact strings.
     */
    public static String BookKind_All="BookKind_All";
    public static String BookKind_ChineseTuShu="BookKind_ChineseTuShu";
    public static String BookKind_ForeignTuShu="BookKind_ForeignTuShu";
    public static String BookKind_ChineseQiKan="BookKind_ChineseQiKan";
    public static String BookKind_ForeignQiKan="BookKind_ForeignQiKan";
    public static String LunWenKind_BoShi="LunWenKind_BoShi";
    public static String LunWenKind_ShuoShi="LunWenKind_ShuoShi";

    public static String Subject_Classify_BookRank="Subject_Classify_BookRank";
    public static String Subject_Classify_EBook="Subject_Classify_EBook";
    public static String Subject_Classify_QiKan="Subject_Classify_QiKan";
    public static String Subject_Classify_RecomQiKan="Subject_Classify_RecomQiKan";



    /**
     * These three are final, so unlike the fields above they cannot be reassigned. The two
     * Const_PicDownloadSetting values are distinct options paired with the preference name in the
     * first field, whose value spells download in lowercase.
     */
    public static final String SharedPreferences_PicDownloadSetting="SharedPreferences_PicdownloadSetting";
    public static final String Const_PicDownloadSetting_Can="Const_PicDownloadSetting_Can";
    public static final String Const_PicDownloadSetting_Cannot="Const_PicDownloadSetting_Cannot";

    //Cache
    public static String Const_Cache_Dir= Environment.getExternalStorageDirectory()+ "/MobileLib/download/";


    //网站DouBanUrl
    public static String DouBanUrl="https://api.douban.com/v2/book/isbn/";

    //Error_Code

    public static final String Const_MulvReturen_None="Const_MulvReturen_None";

    /**
     * Like Const_MulvReturen_None above, its value is its own name, so a check for it needs an
     * exact string comparison.
     */
    public static final String Const_CommentReturen_None="Const_CommentReturen_None";

    /**
     * All ten codes differ, so a switch on them can tell them apart. They run from 0x1101 to
     * 0x1109 and then jump to 0x1110, skipping 0x110A through 0x110F.
     */
    public static final int Handler_DragDropLongClick=0x1102;
    public static final int Handler_SelectorItemClicked=0x1101;
    public static final int Handler_BookShelfEditBegin=0x1103;
    public static final int Handler_BookShelfEditEnd=0x1104;

    public static final int Handler_BookShelfEditDelete=0x1105;

    public static final int Handler_BookShelfEditTop=0x1106;

    public static final int Handler_BookBorrow_ReBook=0x1107;

    public static final int Handler_Search_WenXian_DBSelected=0x1108;

    public static final int Handler_Opera_Expand=0x1109;

    public static final int Handler_Opera_Collapse=0x1110;



    /**
     * The BookDetail_ group is matched by value, so callers must use the constants rather than
     * strings built from field names.
     */
    public static final String BookDetail_Key="BookDetail_Key";

    public static final String BookDetail_NewBook="BookDetail_NewBook";

    /**
     * The value starts with BookDetail_ even though the field is named QIkan_; below,
     * BookDetail_BookComment's value is just "BookComment".
     */
    public static final String QIkan_RecommendBook="BookDetail_RecommendBook";

    public static final String BookDetail_BookComment="BookComment";
    public static final String BookDetail_Bookshelf="BookDetail_Bookshelf";

    public static final String BookDetail_BorrowDetail="BookDetail_BorrowDetail";
    public static final String BookDetail_BookSearch="BookDetail_BookSearch";
    public static final String BookDetail_QRCode="BookDetail_QRCode";

    public static final String BookDetail_BookRank="BookDetail_BookRank";
    public static final String BookDetail_EBook="BookDetail_EBook";

    public static final String BookDetail_BorrowHistoryDetail="BookDetail_BorrowHistoryDetail";

    /**
     * No DataStoreId_ or HandlerId_ value is used twice in this class, so two lookups under
     * different ids never meet.
     */
    public static final String DataStoreId_BookShelf="DataStoreId_BookShelf";

    public static final String DataStoreId_DragDrop_Fragment="DataStoreId_DragDrop_Fragment";


    public static final String DataStoreId_SearchParam_Book="DataStoreId_SearchParam_Book";
    public static final String DataStoreId_SearchParam_WenXian="DataStoreId_SearchParam_WenXian";
    public static final String DataStoreId_SearchParam_QiKan="DataStoreId_SearchParam_QiKan";

    public static final String DataStoreId_SearchParam_LunWen="DataStoreId_SearchParam_LunWen";

    public static final String DataStoreId_SearchSelect_Book="DataStoreId_SearchSelect_Book";
    public static final String DataStoreId_SearchSelect_WenXian="DataStoreId_SearchSelect_WenXian";
    public static final String DataStoreId_SearchSelect_QiKan="DataStoreId_SearchSelect_QiKan";

    /**
     * Only WenXian has a ChooseDB id. QiKan has a SearchSelect id but no ChooseDB id, and LunWen
     * has only a SearchParam id.
     */
    public static final String DataStoreId_ChooseDB_WenXian="DataStoreId_ChooseDB_WenXian";

    public static final String HandlerId_BookShelf="HandlerId_BookShelf";
    public static final String HandlerId_Home="HandlerId_Home";

    /**
     * Bookshelf types are the numeric strings "1" to "3", so comparisons must use String.equals on
     * these values, not integer codes.
     */
    public static final String BookShelf_Type_QiKan="1";
    public static final String BookShelf_Type_WenXian="2";
    public static final String BookShelf_Type_DianZiShu="3";

    /**
     * From here to the end, each value equals its field name, DB_Name included.
     */
    public static final String SharedPreferences_LoginInfo="SharedPreferences_LoginInfo";

    public static final String SharedPreferences_Emailcase="SharedPreferences_Emailcase";

    public static final String SharedPreferences_BookShelf_WenXian="SharedPreferences_BookShelf_WenXian";
    public static final String SharedPreferences_BookShelf_QiKan="SharedPreferences_BookShelf_QiKan";

    public static final String SharedPreferences_BookShelf_EBook="SharedPreferences_BookShelf_EBook";

    public static final String SharedPreferences_Subscription_BookType="SharedPreferences_Subscription_BookType";

    public static final String SharedPreferences_Subject_Classify_NewBook="SharedPreferences_Subject_Classify_NewBook";

    public static final String SharedPreferences_Subject_Classify_BookRank="SharedPreferences_Subject_Classify_BookRank";

    public static final String SharedPreferences_Subject_Classify_EBook="SharedPreferences_Subject_Classify_EBook";

    public static final String SharedPreferences_Subject_Classify_QiKan ="SharedPreferences_Subject_Classify_QiKan";

    public static final String SharedPreferences_Subject_Classify_RecomQiKan ="SharedPreferences_Subject_Classify_RecomQiKan";
    public static final String DB_Name ="DB_Name";
    /**
     * One switch per notification type, six in all; each is read and written under its own name.
     */
    public static final String SharedPreferences_NotifySetting_NewBook ="SharedPreferences_NotifySetting_NewBook";
    public static final String SharedPreferences_NotifySetting_NewBookOrder="SharedPreferences_NotifySetting_NewBookOrder";
    public static final String SharedPreferences_NotifySetting_BackBook="SharedPreferences_NotifySetting_BackBook";
    public static final String SharedPreferences_NotifySetting_Magazine="SharedPreferences_NotifySetting_Magazine";
    public static final String SharedPreferences_NotifySetting_NewsLectures="SharedPreferences_NotifySetting_NewsLectures";
    public static final String SharedPreferences_NotifySetting_SystemMsg="SharedPreferences_NotifySetting_SystemMsg";

    /**
     * Search history is kept per search type, one name each for book, WenXian, QiKan and LunWen,
     * matching the four DataStoreId_SearchParam ids.
     */
    public static final String SharedPreferences_SearchHistory_Book="SharedPreferences_SearchHistory_Book";
    public static final String SharedPreferences_SearchHistory_WenXian="SharedPreferences_SearchHistory_WenXian";
    public static final String SharedPreferences_SearchHistory_QiKan="SharedPreferences_SearchHistory_QiKan";
    public static final String SharedPreferences_SearchHistory_LunWen="SharedPreferences_SearchHistory_LunWen";
}
