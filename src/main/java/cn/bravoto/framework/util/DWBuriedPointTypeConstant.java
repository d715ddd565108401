package cn.bravoto.framework.util;

/**
 * Event ids of the game's buried points that DWSDK reports.
 */
public class DWBuriedPointTypeConstant {
    /** 用于资源更新游戏开始检测 */
    public static final String CHECK_UPDATE_START = "CheckUpdateStart";
    /** 用于资源更新比较结束 */
    public static final String CHECK_UPDATE_FINISH = "CheckUpdateFinish";
    /** 点击进入游戏 */
    public static final String CLICK_ENTER_GAME_BUTTON = "ClickEnterGameButton";
    /** 用于开始释放游戏包内压缩文件 */
    public static final String UNZIP_RES_START = "UnzipResStart";
    /** 用于压缩文件释放完成 */
    public static final String UNZIP_RES_FINISH = "UnzipResFinish";
    /** 客户端显示服务器列表 */
    public static final String GAME_SERVER_SELECT = "GameServerSelect";
}
