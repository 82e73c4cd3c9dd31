/*
 * Holds the integer command codes that the API classes send as the cmd form field and append to a
 * service base URL. ContactApi.loadGroupContacts is the exception: it sends its code but does not
 * append it. The six-digit codes group by feature: 1003xx class moments, 1004xx garden, 1005xx
 * notices, 1006xx daily records, 1007xx attendance and 1009xx contacts. For moments, garden and
 * notices the last two digits name the action: 01 list, 02 like, 03 comment, 04 publish, 05
 * delete, 06 message list for MessageApi.loadList and 07 remove.
 */
package cn.torsalio.kindergarten.network.api;

/**
 * 所有获取对应api链接 的命cmd码
 */
public class CommandCodes {

    /*删除文章 */
    public static final int COMMAND_100405= 100405;
    /*消息列表*/
    public static final int COMMAND_100406= 100406;
    /*移除*/
    public static final int COMMAND_100407= 100407;



     /*班级校园通知*/

    /*班级校园通知列表*/
    public static final int COMMAND_100501= 100501;
    /* 点赞*/
    public static final int COMMAND_100502= 100502;
    /*评论*/
    public static final int COMMAND_100503= 100503;
    /*发布班级校园通知*/
    public static final int COMMAND_100504= 100504;
    /*删除班级校园通知*/
    public static final int COMMAND_100505= 100505;
    /* 通知列表查询*/
    public static final int NOTICE_LIST = 100506;
    /*班级校园通知移除*/
    public static final int COMMAND_100507= 100507;

     /*每日记录*/
    /*记录保存*/
    public static final int HEALTH_RECORD_SAVE= 100601;
    /*记录详情*/
    public static final int HEALTH_RECORD_DETAIL= 100602;
    /*每日记录列表查询*/
    public static final int HEALTH_RECORD_LIST= 100603;
    /*考勤*/
    /*选择班级*/
    public static final int SELECT_CLASS= 100701;
    /*考勤签到*/
    public static final int CHECK_IN= 100702;
    /*班级列表*/
    public static final int CLASS_LIST= 100703;

    /**
     * COMMAND_10017 and GROUP_CONTACTS (10026) have five digits and fall outside that feature
     * numbering.
     */
    public static final int COMMAND_10017= 10017;
    /*通讯录列表*/
    public static final int COMMAND_100901= 100901;


    /*通讯录*/
    /*通讯录*/
    public static final int CONTACTS_ALL = 100902;
    /*按群组ID查询通讯录*/
    public static final int GROUP_CONTACTS = 10026;

    /**
     * None of ArticleApi, AttendanceApi, ContactApi, HealthApi, MessageApi or MomentApi sends a
     * 1001xx or 1002xx code.
     */
    public static final int COMMAND_100101= 100101;
    public static final int COMMAND_100102= 100102;
    public static final int COMMAND_100103= 100103;
    public static final int COMMAND_100104= 100104;
    public static final int COMMAND_100105= 100105;
    public static final int COMMAND_100106= 100106;
    public static final int COMMAND_100108= 100108;
    public static final int COMMAND_100109= 100109;
    public static final int COMMAND_100107= 100107;
    public static final int COMMAND_100110= 100110;
    public static final int COMMAND_100111= 100111;
    public static final int COMMAND_100112= 100112;


    public static final int COMMAND_100201= 100201;
    public static final int COMMAND_100202= 100202;
    public static final int COMMAND_100203= 100203;



    /*班级圈的动态*/
   /*班级圈列表查询*/
    public static final int MOMENT_LIST = 100301;
    /*点赞*/
    public static final int MOMENT_LIKE = 100302;
    /*评论*/
    public static final int MOMENT_COMMENT = 100303;
    /*发布班级圈*/
    public static final int MOMENT_PUBLISH = 100304;
    /*删除班级圈*/
    public static final int MOMENT_DELETE = 100305;
    /* 消息列表*/
    public static final int MESSAGE_LIST = 100306;


   /*家信园地*/
    /*家园地列表*/
    public static final int COMMAND_100401= 100401;
    /* 点赞*/
    public static final int COMMAND_100402= 100402;
    /*评论*/
    public static final int COMMAND_100403= 100403;
    /*发布家信园地*/
    public static final int COMMAND_100404= 100404;

    /*移除记录*/
    public static final int MOMENT_REMOVE =100307;

}
