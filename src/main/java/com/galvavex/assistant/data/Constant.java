/*
 * Collects app-wide integer and string codes, request codes and several enums that translate
 * numeric codes into typed values. The static valueOf(int) helpers on DateUnit, MessageType,
 * MessageDirect and InputType each map a known code with a switch and fall back to a default for
 * anything else, so they never throw and never return null.
 */
package com.galvavex.assistant.data;

public class Constant {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int CAMERA_TAG = 0;
    public static final int ALBUM_TAG = 1;
    public static final int DEFAULT_MAX_SIZE = 12;
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_ALUM = 101;
    public static final int REQUEST_CROP = 102;
    public static final int REQUEST_REPLAY = 103;

    public static  final  int TYPE_MODIFY_NAME = 0;
    public static  final  int TYPE_MODIFY_EMAIL = 1;

    /**
     * These literals start with 0 and so are octal, but 01, 02 and 03 equal 1, 2 and 3 in decimal;
     * a value such as 08 would not compile.
     */
    public static final int EVENT_NEW_CASE_IMG = 01;
    public static final int EVENT_UPLOAD_CASE_IMG = 02;
    public static final int EVENT_SELECTED_IMG = 03;
    public static final int REQUEST_TABLE = 102;
    public static final String DEFAULT_PAGE_SIZE = "10";
    public static final String JPUSH_CHAT_MESSAGE_ACTION = "push_chat_message_action";
    public static final String UPDATE_APK_ACTION = "update_apk_action";
    public static final int MAX_LINE_COUNT = 3;
    public static final int TYPE_PLAN_EDIT = 1;
    public static final int TYPE_PLAN_SELECTED = 3;
    public static final int TYPE_PLAN_UNSELECT = 4;
    public static final int STATE_INPUT_ING = 0;
    public static final int STATE_INPUT = 1;
    public static final int STATE_NO_IMG = 2;

    /**
     * 聊天天数间隔
     */
    public enum DateUnit{
        /**
         * pos is the code read by valueOf(int), and value is the display text for the unit.
         */
        day(1,"天"),
        week(2,"周"),
        month(3,"月"),
        year(4,"年");

        private int pos;
        private String value;

        private DateUnit(int pos,String value){
            this.pos = pos;
            this.value = value;
        }
        public int getPos() {
            return pos;
        }

        public String getValue() {
            return value;
        }

        /**
         * Overloads the generated valueOf(String); this one maps the pos codes 1 to 4 to day,
         * week, month and year and returns day for any other value, e.g. valueOf(0) gives day.
         */
        public static DateUnit valueOf(int pos){
            DateUnit dateUnit = DateUnit.day;
            switch (pos) {
                case 1:
                    dateUnit = DateUnit.day;
                    break;
                case 2:
                    dateUnit = DateUnit.week;
                    break;
                case 3:
                    dateUnit = DateUnit.month;
                    break;
                case 4:
                    dateUnit = DateUnit.year;
                    break;
            }
            return dateUnit;
        }
    }



    /**
     * 消息类型
     */
    public enum MessageType{
        TEXT(1),IMAGE(2),VOICE(3),REMIND(4),ASSOCIATE(5),SYSTEM(6),UPLOAD_CASE(7),UNREAD_TABLE(8),READ_TABLE(9),TEXT_SEND(10),IMAGE_SEND(11),VOICE_SEND(12);

        private int value;

        private MessageType(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches codes 1 through 9 only; any other value, including 10 to 12 held by the SEND
         * constants, returns TEXT, so valueOf(11) returns TEXT.
         */
        public static MessageType valueOf(int value){
            MessageType type = MessageType.TEXT;
            switch (value) {
                case 1:
                    type = MessageType.TEXT;
                    break;
                case 2:
                    type = MessageType.IMAGE;
                    break;
                case 3:
                    type = MessageType.VOICE;
                    break;
                case 4:
                    type = MessageType.REMIND;
                    break;
                case 5:
                    type = MessageType.ASSOCIATE;
                    break;
                case 6:
                    type = MessageType.SYSTEM;
                    break;
                case 7:
                    type = MessageType.UPLOAD_CASE;
                    break;
                case 8:
                    type = MessageType.UNREAD_TABLE;
                    break;
                case 9:
                    type = MessageType.READ_TABLE;
                    break;

            }
            return type;
        }
    }

    /**
     * 消息类型
     */
    public enum MessageSendType {
        /**
         * Codes are stored explicitly rather than taken from the ordinal, so VOICE is 3 and
         * UPLOAD_CASE is 5 even though they sit third and fourth.
         */
        TEXT(1), IMAGE(2), VOICE(3),UPLOAD_CASE(5),SETTING_TABLE(8);

        private int value;

        private MessageSendType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * 消息方向
     */
    public enum MessageDirect{
        RECEIVE,SEND,SYSTEM;
        /**
         * Codes here are one-based while ordinals start at zero: valueOf(2) returns SEND, whose
         * ordinal() is 1, and any code outside 1 to 3 returns RECEIVE.
         */
        public static MessageDirect valueOf(int pos){
            MessageDirect direct = RECEIVE;
            switch (pos) {
                case 1:
                    direct = RECEIVE;
                    break;
                case 2:
                    direct = SEND;
                    break;
                case 3:
                    direct = SYSTEM;
                    break;
            }
            return direct;
        }

    }

    /**
     * Each key's value is the same text as its constant name.
     */
    public interface UmenKey{
        String EVENT_COUNT_PATIENT_CHAT = "EVENT_COUNT_PATIENT_CHAT";

        String EVENT_COUNT_DOCTOR_CHAT = "EVENT_COUNT_DOCTOR_CHAT";

        String EVENT_COUNT_NORMAL_SEARCH= "EVENT_COUNT_NORMAL_SEARCH";

        String EVENT_COUNT_ADVANCED_SEARCH= "EVENT_COUNT_ADVANCED_SEARCH";

        String EVENT_COUNT_REGISTER_QUEST= "EVENT_COUNT_REGISTER_QUEST";
    }
    public enum InputType{
        Varchar,Int,Float,Bifint,Text,Timestamp;
        /**
         * Codes 1 to 5 map to Varchar, Int, Float, Bifint and Timestamp; Text has no code of its
         * own and is the result for every other value, e.g. valueOf(0) or valueOf(6).
         */
        public static InputType valueOf(int value){
            InputType type = InputType.Text;
            switch (value) {
                case 1:
                    type = InputType.Varchar;
                    break;
                case 2:
                    type = InputType.Int;
                    break;
                case 3:
                    type = InputType.Float;
                    break;
                case 4:
                    type = InputType.Bifint;
                    break;
                case 5:
                    type = InputType.Timestamp;
                    break;

            }
            return type;
        }
    }
}
