/*
 * Groups integer arrays and index constants in the layout of Android's generated styleable tables
 * for the app's custom views. Each int[] lists its entries in ascending order. Each constant that
 * shares an array's name plus an underscore is a zero-based position in that array, not a value of
 * its own. Constants are ordered by name rather than by index, so an index must be read from its
 * constant, never inferred from where it sits. The class holds only static final data and no
 * logic.
 */
package com.alreto.zzzssafehelper;

/**
 * Declares no fields or methods of its own; its only member is the nested Styleable class.
 */
public final class Styleables {
  /**
   * Each array pairs with the constants that share its name prefix, and the array's length bounds
   * the valid indices, so an array and its constants must be changed together.
   */
  public static final class Styleable {
    public static final int[] BorderCircleImageView = {
      2130771968, 2130771969
    };

    /**
     * Index 1 selects the second entry of BorderCircleImageView, while border_width at index 0
     * selects the first.
     */
    public static final int BorderCircleImageView_border_color = 1;

    public static final int BorderCircleImageView_border_width = 0;

    public static final int[] ContactItemView = {
      2130771970, 2130771971
    };

    public static final int ContactItemView_contactItemImage = 0;

    public static final int ContactItemView_contactItemName = 1;

    public static final int[] EaseChatExtendMenu = {
      2130771972
    };

    public static final int EaseChatExtendMenu_numColumns = 0;
  
    public static final int[] EaseChatMessageList = {
      2130771973, 2130771974, 2130771975, 2130771976
    };
  
    public static final int EaseChatMessageList_msgListMyBubbleBackground = 0;
  
    public static final int EaseChatMessageList_msgListOtherBubbleBackground = 1;
  
    public static final int EaseChatMessageList_msgListShowUserAvatar = 2;
  
    public static final int EaseChatMessageList_msgListShowUserNick = 3;
  
    public static final int[] EaseContactList = {
      2130771977, 2130771978, 2130771979, 2130771980, 2130771981
    };
  
    /**
     * Index 3 even though it is declared first: by array position EaseContactList holds
     * PrimaryTextColor 0, PrimaryTextSize 1, ShowSiderBar 2, InitialLetterBg 3 and
     * InitialLetterColor 4.
     */
    public static final int EaseContactList_ctsListInitialLetterBg = 3;
  
    public static final int EaseContactList_ctsListInitialLetterColor = 4;
  
    public static final int EaseContactList_ctsListPrimaryTextColor = 0;
  
    public static final int EaseContactList_ctsListPrimaryTextSize = 1;
  
    public static final int EaseContactList_ctsListShowSiderBar = 2;
  
    public static final int[] EaseConversationList = {
      2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987
    };
  
    public static final int EaseConversationList_cvsListPrimaryTextColor = 0;
  
    public static final int EaseConversationList_cvsListPrimaryTextSize = 3;
  
    public static final int EaseConversationList_cvsListSecondaryTextColor = 1;
  
    public static final int EaseConversationList_cvsListSecondaryTextSize = 4;
  
    public static final int EaseConversationList_cvsListTimeTextColor = 2;
  
    public static final int EaseConversationList_cvsListTimeTextSize = 5;
  
    public static final int[] EaseEmojiconMenu = {
      2130771988, 2130771989
    };
  
    public static final int EaseEmojiconMenu_bigEmojiconRows = 0;
  
    public static final int EaseEmojiconMenu_emojiconColumns = 1;
  
    public static final int[] EaseSwitchButton = {
      2130771990, 2130771991, 2130771992
    };
  
    public static final int EaseSwitchButton_switchCloseImage = 1;
  
    public static final int EaseSwitchButton_switchOpenImage = 0;
  
    public static final int EaseSwitchButton_switchStatus = 2;
  
    public static final int[] EaseTitleBar = {
      2130771993, 2130771994, 2130771995, 2130771996
    };
  
    public static final int EaseTitleBar_titleBarBackground = 3;
  
    public static final int EaseTitleBar_titleBarLeftImage = 1;
  
    public static final int EaseTitleBar_titleBarRightImage = 2;
  
    public static final int EaseTitleBar_titleBarTitle = 0;
  
    public static final int[] FlowLayout = {
      2130771997, 2130771998
    };
  
    /**
     * A separate two-entry array for child layout parameters; the constants with the
     * FlowLayout_LayoutParams_ prefix index this array, not FlowLayout.
     */
    public static final int[] FlowLayout_LayoutParams = {
      2130771999, 2130772000
    };
  
    public static final int FlowLayout_LayoutParams_layout_breakLine = 0;
  
    public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
  
    /**
     * Indexes the FlowLayout array, not FlowLayout_LayoutParams, even though both arrays have a
     * horizontalSpacing entry.
     */
    public static final int FlowLayout_horizontalSpacing = 0;
  
    public static final int FlowLayout_verticalSpacing = 1;
  
    /**
     * Seven entries, indexed 0 to 6 by the SwipeLayout_ constants below, from drag_edge at 0 to
     * clickToClose at 6.
     */
    public static final int[] SwipeLayout = {
      2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007
    };
  
    public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
  
    public static final int SwipeLayout_clickToClose = 6;
  
    public static final int SwipeLayout_drag_edge = 0;
  
    public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
  
    public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
  
    public static final int SwipeLayout_show_mode = 5;
  
    public static final int SwipeLayout_topEdgeSwipeOffset = 3;
  
    /**
     * The lower-case name is used as it stands; its three constants index this array, with
     * border_thickness first.
     */
    public static final int[] roundedimageview = {
      2130772008, 2130772009, 2130772010
    };
  
    public static final int roundedimageview_border_inside_color = 1;
  
    public static final int roundedimageview_border_outside_color = 2;
  
    public static final int roundedimageview_border_thickness = 0;
  }
}
