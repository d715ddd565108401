package cn.bravoto.publicclass.dw.crash;

/**
 * How far the session got; a crash report carries these flags.
 */
public class DwBuriedPointConstant {
    /** DWPlatform.initSDK ran. */
    public static boolean DW_INIT_SUCCESS = false;
    /** The game reported a created role. */
    public static boolean DW_CREATE_ROLE_SUCCESS = false;
    /** The game reported entering the game. */
    public static boolean DW_ENTER_GAME_SUCCESS = false;
}
