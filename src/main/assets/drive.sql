-- 驾考题库 drive.db 的建库脚本（题目为本项目自编的练习题）
-- 生成：sqlite3 drive.db < drive.sql
-- Subject_Class_ID：4 = 科目一，5 = 科目四
-- QuestionType：1 = 四选一，2 = 判断题，3 = 多选题（仅科目四，CorrectAnswer 为正确选项文字以 | 连接）
-- CorrectAnswer 存正确选项的文字；ImageUrl、VideoUrl 为服务器 /subjectPath/、/MP4s/ 下的文件名，空串表示没有
PRAGMA user_version = 1;

CREATE TABLE `Drive_Question` (
  `ID`               INTEGER PRIMARY KEY AUTOINCREMENT,
  `Car_Class_ID`     INTEGER,
  `Subject_Class_ID` INTEGER,
  `Chapter_Class_ID` INTEGER,
  `QuestionType`     INTEGER,
  `Answer1`          VARCHAR,
  `Answer2`          VARCHAR,
  `Answer3`          VARCHAR,
  `Answer4`          VARCHAR,
  `Answer5`          VARCHAR,
  `QuestionContent`  VARCHAR,
  `ImageUrl`         VARCHAR,
  `VideoUrl`         VARCHAR,
  `CorrectAnswer`    VARCHAR,
  `QuestionExplain`  VARCHAR
);

-- 科目一
INSERT INTO `Drive_Question` VALUES (1,1,4,1,1,'机动车驾驶证','身份证复印件','户口簿','毕业证书','',
  '驾驶机动车上路时，驾驶人应当随身携带哪种证件？','','','机动车驾驶证','驾驶机动车时应当随身携带机动车驾驶证。');
INSERT INTO `Drive_Question` VALUES (2,1,4,1,2,'正确','错误','','','',
  '路口信号灯为红灯时，只要路口没有车辆就可以直接通过。','','','错误','红灯表示禁止通行，应当在停止线以外停车等候。');
INSERT INTO `Drive_Question` VALUES (3,1,4,1,1,'红色','绿色','黄色','白色','',
  '图中信号灯亮的是哪种颜色？','light_red.png','','红色','图中亮起的是<b>红灯</b>，表示禁止通行。');
INSERT INTO `Drive_Question` VALUES (4,1,4,2,1,'距对面来车150米以外','距对面来车50米以内','距对面来车10米以内','不用改用近光灯','',
  '夜间会车时，应当在什么时候改用近光灯？','','','距对面来车150米以外','夜间会车应当在距对面来车150米以外改用近光灯。');
INSERT INTO `Drive_Question` VALUES (5,1,4,2,2,'正确','错误','','','',
  '少量饮酒后可以驾驶机动车。','','','错误','饮酒后不得驾驶机动车。');
INSERT INTO `Drive_Question` VALUES (6,1,4,2,1,'停车等待','鸣喇叭催促','加速超越','从右侧绕行','',
  '前方校车停靠上下学生时，后方车辆应当怎样做？','','','停车等待','校车停靠上下学生时，后方车辆应当停车等待。');
INSERT INTO `Drive_Question` VALUES (7,1,4,3,2,'正确','错误','','','',
  '驾驶人和乘车人应当按规定使用安全带。','','','正确','驾驶人和乘车人都应当按规定使用安全带。');

-- 科目四
INSERT INTO `Drive_Question` VALUES (8,1,5,1,1,'降低车速，加大跟车距离','紧跟前车行驶','急转方向避让积水','加速通过','',
  '雨天行车时应当怎样做？','','','降低车速，加大跟车距离','雨天路面湿滑，应当降低车速并加大跟车距离。');
INSERT INTO `Drive_Question` VALUES (9,1,5,1,2,'正确','错误','','','',
  '雾天能见度低时，应当开启雾灯和危险报警闪光灯。','','','正确','雾天行车应当开启雾灯和危险报警闪光灯。');
INSERT INTO `Drive_Question` VALUES (10,1,5,1,3,'开启危险报警闪光灯','在来车方向放置警告标志','车上人员留在车内等待','车上人员转移到护栏外','',
  '车辆在高速公路上发生故障停车后，下列哪些做法是正确的？','','','开启危险报警闪光灯|在来车方向放置警告标志|车上人员转移到护栏外','应当开启危险报警闪光灯，在来车方向放置警告标志，车上人员迅速转移到护栏外。');
INSERT INTO `Drive_Question` VALUES (11,1,5,2,1,'减速观察，确认安全后通过','加速抢先通过','鸣喇叭后直行','停在路口中间等待','',
  '视频中的车辆驶近路口时应当怎样通行？','','crossing.mp4','减速观察，确认安全后通过','驶近路口应当减速观察，确认安全后再通过。');
INSERT INTO `Drive_Question` VALUES (12,1,5,2,2,'正确','错误','','','',
  '感到疲劳时，打开车窗吹风就可以继续长时间驾驶。','','','错误','感到疲劳时应当停车休息，不能坚持驾驶。');
INSERT INTO `Drive_Question` VALUES (13,1,5,3,3,'边驾驶边打电话','驾驶时看手机','与乘客长时间争吵','按时观察后视镜','',
  '下列哪些行为会分散驾驶注意力？','','','边驾驶边打电话|驾驶时看手机|与乘客长时间争吵','打电话、看手机和争吵都会分散注意力，观察后视镜是安全驾驶的习惯。');
INSERT INTO `Drive_Question` VALUES (14,1,5,3,1,'向侧滑的一侧转动方向盘','紧急制动','猛打方向盘','加速行驶','',
  '车辆发生侧滑时，驾驶人应当怎样处置？','','','向侧滑的一侧转动方向盘','侧滑时不能紧急制动，应当向侧滑的一侧适当转动方向盘。');
