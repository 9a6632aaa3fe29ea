/*
 * Holds the full address of every server endpoint the app calls, each built by appending a fixed
 * path to one shared base. Every member is a public static final String made from constants, so
 * each one is a compile-time constant that Java copies into the classes that read it; after
 * changing a value here, those classes must be recompiled as well. The paths are grouped by server
 * module, such as user, record, labels, followupplan, wxpatients, qreplay and schedule. Nothing
 * normalizes letter case, so "/caseimgs" and "/caseImgs" stay distinct strings and must be kept
 * exactly as written. The class has no methods and no mutable state.
 */
package com.galvavex.assistant.http;

/**
 * A plain holder of constants: no instance is needed, and nothing in it changes at run time, so
 * callers read the fields directly, for example ApiUrls.LOGIN_URL.
 */
public class ApiUrls {

    /**
     * Scheme and host, with no trailing slash. Every path below starts with "/", so joining the
     * two gives exactly one slash; for example, LOGIN_URL becomes this value followed by
     * /user/login. Adding a trailing slash here would double the slash in every endpoint, and
     * changing the host moves all endpoints at once.
     */
    public static final String BASE_URL = "https://api.clinic-assistant.example";

    //登陆接口
    public static final String LOGIN_URL = BASE_URL + "/user/login";
    //注册接口
    public static final String REGISTER_URL = BASE_URL + "/user/Register";
    //登出接口
    public static final String LOGOUT_URL = BASE_URL + "/user/loginout";
    //修改密码
    public static final String UPDATE_PASSWORD_URL = BASE_URL + "/user/updatepass";


    //获取app版本
    public static final String SYSTEM_VERSION_URL = BASE_URL + "/systems/version";
    //获取首页
    public static final String APP_INDEX_URL = BASE_URL + "/record/App_index";
    //获取登录界面需要的随机验证码
    public static final String RECAPTCHA_URL = BASE_URL + "/recaptcha/ReCaptcha";
    //更新登录界面需要的随机验证码
    public static final String RECAPTCHA_UPDATE_URL = BASE_URL + "/recaptcha/ReUpdata";
    //修改密码
    public static final String UPDATE_PASS_URL = BASE_URL + "/updatapass/UpdataPass";
    //用户信息获取
    public static final String USER_INFO_URL = BASE_URL + "/user/info";
    //修改用户信息
    public static final String USER_UPDATE_INFO_URL = BASE_URL + "/user/updateinfo";
    //修改用户头像
    public static final String USER_UPDATE_AVATAR_URL = BASE_URL + "/user/updateavatar";
    //修改用户简介
    public static final String USER_UPDATE_INTRO_URL = BASE_URL + "/user/updateintro";
    //修改用户设置
    public static final String USER_UPDATE_OUT_TIME_URL = BASE_URL + "/user/updateouttime";

    //获取之前填写好表单
    public static final String HTDOCS_URL = BASE_URL + "/htdocs/htdocs";
    //表单填写日期列表
    public static final String FORM_DATE_LIST_URL = BASE_URL + "/patients/FormDateList";
    //手动填写表单
    public static final String PATIENTS_INFO_URL = BASE_URL + "/patients/Patients_info";

    //获取搜索
    public static final String SEARCH_FIELDS_URL = BASE_URL + "/search/fields";

    //信息检索
    public static final String COLLECTION_URL = BASE_URL + "/Collection/Collection";

    //病历上传
    public static final String RECORD_UPLOAD_URL = BASE_URL + "/caseimgs/RecordUpload";
    //个案资料列表
    public static final String CASE_IMG_LIST_URL = BASE_URL + "/caseImgs/CaseImgList";
    //获取个案图片签名
    public static final String CASE_IMG_SIGN_URL = BASE_URL + "/caseimgs/GetImgSign";
    //删除个案资料
    public static final String CASE_IMG_DELETE_URL = BASE_URL + "/caseImgs/CaseImgDel";
    //更改个案资料状态
    public static final String FAIL_CASE_IMG_URL = BASE_URL + "/caseimgs/FailCaseImg";

    //全部患者列表
    public static final String ALL_PATIENTS_LIST_URL = BASE_URL + "/record/AllPatientsList";
    //患者信息
    public static final String PATIENTS_BASIC_URL = BASE_URL + "/patients/PatientsBasic";
    //更新患者资料
    public static final String PATIENTS_UPDATE_URL = BASE_URL + "/record/PatientsUpdata";
    //删除表单数据
    public static final String RECORD_FORM_DELETE_URL = BASE_URL + "/record/DelFormData";
    //删除患者
    public static final String RECORD_DELETE_URL = BASE_URL + "/record/RecordDel";

    //上传患者个案资料
    public static final String PATIENTS_UP_IMG_LIST_URL = BASE_URL + "/record/PatientsUpImgList";
    /**
     * This and the next constant sit in the same /record module as the upload-list entry above and
     * differ from it only in their last segment. Each is just a string, so the caller decides the
     * request method and parameters.
     */
    public static final String PATIENTS_INPUT_CASE_URL = BASE_URL + "/record/PatientsInputCase";
    /**
     * The last segment differs from the upload-list path only by its suffix, Config instead of
     * List, so copying one path into the other gives a valid-looking but different endpoint.
     */
    public static final String PATIENTS_UP_IMG_CONFIG_URL = BASE_URL + "/record/PatientsUpImgConfig";

    //获取患者可以打标签的字段
    public static final String GET_PATIENTS_INFO_URL = BASE_URL + "/record/GetPatientsInfo";

    //获取已选标签
    public static final String LABEL_LIST_URL = BASE_URL + "/Labels/Label_list";
    //添加标签
    public static final String LABEL_ADD_URL = BASE_URL + "/Labels/LabelAdd";
    //删除标签
    public static final String LABEL_DELETE_URL = BASE_URL + "/Labels/Label_del";

    //通过条件搜索
    public static final String LABEL_TO_SEARCH_URL = BASE_URL + "/labels/Labeltosearch";
    //获取相应的条件下的病人信息
    public static final String LABEL_TO_PATIENT_URL = BASE_URL + "/labels/labeltopatient";
    //标签选择的患者
    public static final String LABEL_PATIENT_URL = BASE_URL + "/labels/labelpatient";
    //移除标签选中的患者
    public static final String CHANGE_LABEL_PATIENT_URL = BASE_URL + "/labels/ChangeLabelPatient";

    //指定组标签
    public static final String UP_LABEL_CATEGORY_URL = BASE_URL + "/labels/UpLabelCategory";
    //固定标签
    public static final String UP_LABEL_TYPE_URL = BASE_URL + "/Labels/UpLabelType";
    //  自定义标签
    public static final String UP_LABEL_ALL_URL = BASE_URL + "/Labels/UpLabelAll";
    //规则分类选中的患者
    public static final String UP_RULES_LABEL_PATIENT_URL = BASE_URL + "/Labels/UpRulesLabelPatient";

    //随访计划

    //随访计划删除
    public static final String FOLLOWUP_PLAN_DELETE_URL = BASE_URL + "/followupplan/del";
    //随访计划添加
    public static final String FOLLOWUP_PLAN_ADD_URL = BASE_URL + "/followupplan/add";
    //随访计划编辑
    public static final String FOLLOWUP_PLAN_EDIT_URL = BASE_URL + "/followupplan/edit";
    //随访计划列表
    public static final String FOLLOWUP_PLAN_LIST_URL = BASE_URL + "/followupplan/lists";
    //随访计划详情
    public static final String FOLLOWUP_PLAN_GET_ONE_URL = BASE_URL + "/followupplan/getone";
    //获取随访计划中的患者名单
    public static final String FOLLOWUP_PLAN_PATIENT_URL = BASE_URL + "/followupplan/patient";

    //患者调查
    //调查列表
    public static final String SURVEY_LIST_URL = BASE_URL + "/survey/lists";
    //患者调查列表
    public static final String SURVEY_PATIENTS_URL = BASE_URL + "/survey/PatientsSL";

    //获取创建调查的问题
    public static final String GET_INVITED_URL = BASE_URL + "/invited/GetInvited";
    //创建调查问卷
    public static final String INVITED_URL = BASE_URL + "/invited/Invited";
    //特别关注列表
    public static final String ESPECIALLY_LIST_URL = BASE_URL + "/Especially/EspeciallyList";
    //修改特别关注
    public static final String ESPECIALLY_UPDATE_URL = BASE_URL + "/Especially/EspeciallyUP";
    //获取图表
    public static final String FOLLOW_CHART_URL = BASE_URL + "/Chart/Follow_chart";

    //获取数据库标签列表
    public static final String ALL_DB_LABEL_URL = BASE_URL + "/Labels/GetAllDBLabel";

    //微信患者信息
    public static final String WX_PATIENT_INFO_URL = BASE_URL + "/wxpatients/info";

    //微信医生端消息列表
    public static final String WX_MESSAGE_LIST_URL = BASE_URL + "/wxpatients/messagelist";
    //病友交流-聊天记录
    public static final String WX_PATIENT_MESSAGE_URL = BASE_URL + "/wxpatients/patientmessage";
    //发送微信消息
    public static final String WX_SEND_MESSAGE_URL = BASE_URL + "/wxpatients/sendmessage";
    //患者屏蔽状态
    public static final String WX_SCREEN_STATUS_URL = BASE_URL + "/wxpatients/screenstatus";
    //删除消息
    public static final String WX_DELETE_MESSAGE_URL = BASE_URL + "/wxpatients/delmessage";
    //相似个案
    public static final String WX_CASE_MATCH_URL = BASE_URL + "/wxpatients/casematch";
    //获取所有相似个案余下的数据
    public static final String WX_DB_LIST_URL = BASE_URL + "/wxpatients/dblist";
    //获取一例相似个案
    public static final String WX_CASE_PATIENT_URL = BASE_URL + "/wxpatients/casepatient";
    //修改标注
    public static final String WX_UPDATE_COMMENT_URL = BASE_URL + "/wxpatients/updatecomment";

    //常见问答
    //查询列表
    public static final String QREPLAY_LIST_URL = BASE_URL + "/qreplay/lists";
    //查询一条
    public static final String QREPLAY_GET_ONE_URL = BASE_URL + "/qreplay/getone";
    //添加
    public static final String QREPLAY_ADD_URL = BASE_URL + "/qreplay/add";
    //修改
    public static final String QREPLAY_EDIT_URL = BASE_URL + "/qreplay/edit";
    //删除
    public static final String QREPLAY_DELETE_URL = BASE_URL + "/qreplay/del";

    //获取最新患者列表
    public static final String WX_PATIENT_LIST_URL = BASE_URL + "/wxpatients/lists";
    //病友教育列表
    public static final String PATIENTS_EDU_LIST_URL = BASE_URL + "/patientsedu/PatientsEduList";
    //聊天头像点击回复消息
    public static final String WX_SEND_MESSAGE_ALT_URL = BASE_URL + "/wxpatients/sendmessage";
    //删除病友教育群发
    public static final String PATIENTS_EDU_GROUP_DELETE_URL = BASE_URL + "/patientsedu/PatientsEduGroupDel";

    //指标图表
    //图表字段列表
    public static final String CHART_FIELDS_URL = BASE_URL + "/chart/get_fields";
    //图表展示数据
    public static final String CHART_SHOW_DATA_URL = BASE_URL + "/chart/show_data";

    //科室简介
    //科室简介
    public static final String DEPART_URL = BASE_URL + "/Departments/Depart";
    //添加通知
    public static final String NOTICE_ADD_URL = BASE_URL + "/mgnotice/Notice_add";
    /**
     * Edit and delete for notices follow the same /mgnotice pattern as Notice_add, with a
     * capitalized word, an underscore and an action. This differs from the lowercase edit and del
     * segments used by followupplan and qreplay, so the spelling cannot be carried over between
     * modules.
     */
    public static final String NOTICE_EDIT_URL = BASE_URL + "/mgnotice/Notice_edit";
    /**
     * Like the other notice paths, this is concatenated verbatim, so the underscore and the
     * capital N are part of the address the server receives.
     */
    public static final String NOTICE_DELETE_URL = BASE_URL + "/mgnotice/Notice_del";

    //科室信息
    public static final String DEPART_INTRO_URL = BASE_URL + "/Departments/intro";
    //科室头像上传
    public static final String DEPART_AVATAR_URL = BASE_URL + "/departments/departavatar";
    //科室详情里面轮播图上传
    public static final String DEPART_IMG_URL = BASE_URL + "/departments/depart_img";

    //获取微信群详情
    public static final String PATIENTS_EDU_SHOW_GROUP_URL = BASE_URL + "/patientsedu/PatientsEduShowGroup";
    //系统消息
    public static final String GROUP_MESSAGE_LIST_URL = BASE_URL + "/systems/GroupMessList";
    //系统消息列表
    public static final String SYSTEM_MESSAGE_LIST_URL = BASE_URL + "/systems/messageList";
    //意见建议
    public static final String PROPOSAL_URL = BASE_URL + "/Proposal/Proposal";
    //热门
    public static final String POPULAR_URL = BASE_URL + "/Popular/Popular";

    //医学工具
    public static final String MEDICAL_TOOLS_URL = BASE_URL + "/Medical/MedicalTools";

    // 微信标签相关
    //获取标签列表
    public static final String WX_PATIENT_LABEL_URL = BASE_URL + "/subgroup/WxPatientLabel";
    //判断是否进群
    public static final String WX_CHECK_ENTER_URL = BASE_URL + "/wxpatients/checkenter";
    //获取病人真实姓名
    public static final String WX_PATIENT_REAL_NAME_URL = BASE_URL + "/wxpatients/getpatientrealname";
    //添加标签
    public static final String SUBGROUP_ADD_URL = BASE_URL + "/subgroup/add";
    //标签列表
    public static final String SUBGROUP_LIST_URL = BASE_URL + "/subgroup/lists";
    //修改标签
    public static final String SUBGROUP_EDIT_URL = BASE_URL + "/subgroup/edit";
    //删除标签
    public static final String SUBGROUP_DELETE_URL = BASE_URL + "/subgroup/del";
    //将患者打到标签中
    public static final String SUBGROUP_PATIENT_URL = BASE_URL + "/subgroup/patient";

    // 事务相关
    //患者事务提醒列表
    public static final String GROUP_SCHEDULE_URL = BASE_URL + "/schedule/GroupSche";
    //患者事务列表
    public static final String GROUP_CAL_SCHEDULE_URL = BASE_URL + "/schedule/GroupCalSche";
    //推送消息
    public static final String SCHEDULE_REMIND_URL = BASE_URL + "/schedule/ScheRemid";
    /**
     * Sibling of the reminder push path just above. It differs only by "Out" in the last segment,
     * which otherwise keeps the same "Remid" spelling.
     */
    public static final String SCHEDULE_OUT_REMIND_URL = BASE_URL + "/schedule/ScheOutRemid";
    //事务详情
    public static final String SCHEDULE_DETAIL_URL = BASE_URL + "/schedule/ScheDetail";
    //事务删除
    public static final String SCHEDULE_DELETE_URL = BASE_URL + "/schedule/ScheDel";
    //事务类型
    public static final String SCHEDULE_TYPE_URL = BASE_URL + "/schedule/ScheType";
    //删除事务类型
    public static final String SCHEDULE_TYPE_DELETE_URL = BASE_URL + "/schedule/ScheTypeDel";
    //事务编辑
    public static final String SCHEDULE_EDIT_URL = BASE_URL + "/schedule/ScheEdit";
    //管理事务类型
    public static final String SCHEDULE_MANAGE_TYPE_URL = BASE_URL + "/schedule/ScheManageType";
    //修改编辑事务类型
    public static final String SCHEDULE_TYPE_EDIT_URL = BASE_URL + "/schedule/ScheTypeEdit";
    //添加或者修改事务
    public static final String SCHEDULE_ADD_OR_MODIFY_URL = BASE_URL + "/schedule/AddOrModify";

}
