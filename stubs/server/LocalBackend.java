/*
 * Stand-in for the app's back ends, which can't be had here. One small HTTP server on every
 * 127.0.0.1 port that the URL setting (R.raw.app) names.
 * - Own data (patients, records, follow-up, prescriptions, schedule, files, ...): a working replacement that
 *   keeps in memory, per signed-in user, what the app sends and lists and returns it again, in the envelopes
 *   the app reads (HttpResult {succeed, resultStatus, reason, data}; MedChartHttpJsonResult / BaseJsonResult
 *   {result, reason, obj} on the follow-up and legacy hosts).
 * - Sign-in issues a token; own-data routes want it in X-User-Token or sessionKey (header, form or query).
 * - Config, dict, identity, business/projects/live/video, BFF gateway, ads, billing
 *   (always unpaid; no earnings, a withdrawal is refused), push, analytics: plain stand-ins that answer empty or neutral data; upgrade: the
 *   newest version that the administrators published (seed), if any.
 * - Files: upload credentials that point the app's uploader back here, the uploads themselves, the
 *   media-centre redirect and the download of the stored bytes.
 * - The AI consult stream (SSE, a short stand-in answer: no AI here), the websocket of url.comet (CometServer)
 *   and plain pages for the web views. The MQTT broker of url.mqtt: the served moquette, in a child JVM, where it is
 *   on the class path (the tests'); without it the app runs without a broker. A sent chat message is published back
 *   on the user's topic (message/upsert), as the message service does.
 * Routes are declared in ROUTES below; a path no route knows answers 404 (a page on the web port).
 * Start by hand: java server.LocalBackend [path of app.properties]; from code: start(properties), stop().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LocalBackend {

    /**
     * One route a line: setting key of the host, verb, path pattern, action, then the action's arguments:
     * collection and key field (and for page-like actions an optional wrapper "listName+countName"), or, for
     * const and raw, the JSON that is answered. Literal paths stand before patterns that would also match.
     * Actions on collections (per signed-in user; "-/name": a catalogue of no user, put in by seed):
     *   save (store the body merged with the path values, keyed by the key field, default a numeric "id"; a missing key is made, numeric for "id" and "...Id";
     *   answers the doc), savekey (same, answers the key), record (a patient record, see record()),
     *   get (one by the key field; with forEdit, see opened()), release (an edit lock freed), delete (by the key field), page (the docs whose fields equal the request's
     *   named values, newest first (last changed first with a key field and orderField UPDATE_TIME), paged by pageIndex (from 1),
     *   by a "page" from 0 or by an item offset "from"/"offset"; all of them when the request names no paging; patients
     *   each with messageCount: his chat's unread messages),
     *   count, values (the named field of each doc), tag (a patient's tags), tags (all tags in use; with a
     *   key field, {statusList, <key field>: [{name, patientCount}]}),
     *   enrolled (the patients linked to the request's solutionUID: the links, with the patient's id and name),
     *   followups (the patients, as page, each with its patientName: the follow-up patients),
     *   find (as get, but an empty object when there is none: the patient has no plan yet),
     *   extract (the {url, title} of the page at the request's originalUrl),
     *   savejson (store the doc that the body's "json" field holds as a JSON string, keyed by the key field),
     *   days (the week days, entries with a "week", of the JSON list that the newest doc holds in the key field),
     *   marks (days with a schedule), circle (a posted discussion), message (a follow-up chat message).
     *   types (the defined record types that a container's records hold), reorder (a list posted in its new order),
     *   notices (the message centre: folders, unread, read), upgrade (the newest published version above the app's versionCode).
     *   courseware (coursewares made from a template for chosen patients, and a project's course lists: see courseware()).
     *   byname, months, statuses, bytag: the patient search screens (see their cases).
     *   live (a live room, or on liveCourse an older (CC) live course: create or modify it, with "cancel" cancel it, with "issue" ask for its re-review,
     *   with "document" register a document, with "list" a project's CC courses, with "replay" a CC course's replays), migrate (legacy data migration tasks: start, or with "state"/"available" the newest task's answer).
     *   sub (the docs under the parent that the key field names, exactly (0: the top), each with its totalLeaves),
     *   flows (a project's flow definitions, seeded, with the patient's header), order (start a flow of the definitions for a
     *   patient: the order and its SERVICE_ORDER record), phase (open a phase of an order that waits to be opened).
     *   team (a team's patients, whoever keeps them: those made in it and those shared with it, paged as page, {list, count}),
     *   own (may the user share a doc he keeps), links (the docs a body's list names), refs (may the ids be deleted: see its case),
     *   value (one field of the newest matching doc), addtask (a task added to a workflow phase), update (values set on a stored doc).
     *   apply (a store article joins the user's library), plans (the follow-up plans with their patientsCount),
     *   templates (SMS templates with the free quota), unread, read (the patients' chat messages not read; reading marks them).
     *   setting (what administrators set for the request's project, else the default), classes (a project's doc classes with their counts).
     * Plain actions: const (the JSON in the envelope), raw (the JSON as the whole body), refuse (a failure with the given reason), login, logout, user,
     *   anonymous, accounts, captcha, captchacheck, avatar, credential (upload credentials).
     */
    static final String[] ROUTES = {
            // sign-in stand-in (user centre) and credits (always unpaid)
            "url.user_center POST /user/login login",
            "url.user_center POST /user/logout logout",
            "url.user_center GET /user/info user",
            "url.user_center GET /user/info/status const {\"certificationStatusValue\":0}",
            "url.user_center GET /user/session/anonymous anonymous",
            "url.user_center GET /user/accounts accounts",
            "url.user_center POST /user/avatar avatar",
            "url.user_center POST /captcha/send captcha",
            "url.user_center POST /captcha/validate captchacheck",
            "url.credits GET /casefolder-credits/credits/client/mall/entry const {\"enabled\":false}",
            "url.credits GET /casefolder-credits/credits/client/balance const {\"balance\":\"0\"}",
            // identity stand-ins (no certification is granted here)
            "url.uas POST /passport/default/face/verification/prepare const {}",
            "url.cert GET /default/userCert/project/{projectId} const {}",
            // patients (patient host)
            "url.patient_base GET /patient count patient count",
            "url.patient_base POST /patient/by_component save patient",
            "url.patient_base POST /patient/by_component_precheck duplicates patient duplicate",
            "url.patient_base POST /patient/by_component_duplicate_result duplicates patient",
            "url.patient_base POST /patient/by_component_duplicate_list/{pageIndex}/{pageSize} duplicates patient list",
            "url.patient_base GET /patient/guide const {}",
            "url.patient_base GET /patient/search page patient - list+count",
            "url.patient_base GET /patient/search/check const null",
            "url.patient_base GET /patient/search/tags tags patient tagList",
            "url.patient_base GET /patient/search/show_items const {\"personalPatientSearchTab\":{\"show\":true},\"projectPatientSearchTab\":{\"show\":false},\"groupPatientSearchTab\":{\"show\":false},\"patientStatusFilter\":{\"show\":false},\"patientTagFilter\":{\"show\":true},\"patientTimeFilter\":{\"show\":true}}",
            "url.patient_base GET /patient/filter/count count patient",
            "url.patient_base GET /patient/tag/list/all tags patient",
            "url.patient_base POST /patient/tag tag patient",
            "url.patient_base GET /patient/status/list statuses patient patientStatus",
            "url.patient_base POST /patient/status statuses patient patientStatus",
            "url.patient_base PUT /patient/status statuses patient patientStatus",
            "url.patient_base DELETE /patient/status/{status} statuses patient patientStatus",
            "url.patient_base GET /patient/status/count statuses patient patientStatus",
            "url.patient_base GET /patient/integrity/check const {}",
            "url.patient_base GET /patient/by_followup_message_key get patient followupMessageKey",
            "url.patient_base GET /patient/collaboration/remove/check const {}",
            "url.patient_base DELETE /patient/collaboration/by_patient_id delete patient id=patientId",
            "url.patient_base GET /patient/list/status/{patientStatus}/{pageIndex}/{pageSize} page patient",
            "url.patient_base GET /patient/{projectId}/{pageIndex}/{pageSize} page patient updateTime",
            "url.patient_base PUT /patient/{patientId}/lock/{editLockId}/release release patient",
            "url.patient_base PUT /patient/{patientId} const {}",
            "url.patient_base GET /patient/{id} get patient id",
            "url.patient_base GET /patient_data_config/{version} const {\"meta\":[{\"fieldName\":\"name\",\"title\":\"姓名\",\"type\":\"string\",\"format\":\"input\",\"required\":true,\"minLength\":1,\"maxLength\":20},{\"fieldName\":\"telephone\",\"title\":\"手机号\",\"type\":\"string\",\"format\":\"input\",\"keyboardType\":\"tel\",\"maxLength\":11}]}",
            // may project patients be shared (seed "-/projectCooperation" {projectId, show}); today's answer: no
            "url.patient_base GET /cooperative/show setting -/projectCooperation show=false",
            "url.patient_base GET /cooperative/permission/validate own patient id=patientId",
            "url.patient_base POST /cooperative/save cooperate -/cooperative",
            "url.patient_base POST /cooperative/remove cooperate -/cooperative remove",
            // follow-up on the patient host: chat, SMS and calls (sending is recorded, not delivered)
            "url.patient_base POST /followup/message message message",
            "url.patient_base GET /followup/message/operator_{op}/max_{maxId}/{pageSize} message message",
            "url.patient_base PUT /followup/message/read read message",
            // an education send task: its message reaches the chosen patients' chats (for project_all, the project's that the picker's filter lists), and a notice tells it is done
            "url.patient_base POST /followup/message/task/education save education",
            // the chat's menus (administrators may narrow them: seed "-/followupModules"); by default every menu the chat handles but the web page, which needs their url
            "url.patient_base GET /default/patient/followup/modules stored -/followupModules {\"topMenus\":[{\"type\":\"prescription\",\"label\":\"处方\",\"iconUrl\":\"\"},{\"type\":\"referral\",\"label\":\"转诊\",\"iconUrl\":\"\"},{\"type\":\"patientfile\",\"label\":\"患者档案\",\"iconUrl\":\"\"}],\"middleMenus\":[{\"type\":\"aiReply\",\"label\":\"AI\\u0020回复\",\"iconUrl\":\"\"}],\"bottomMenus\":[{\"type\":\"takephotos\",\"label\":\"拍照\",\"iconUrl\":\"\"},{\"type\":\"choosephotos\",\"label\":\"相册\",\"iconUrl\":\"\"},{\"type\":\"forms\",\"label\":\"量表\",\"iconUrl\":\"\"},{\"type\":\"quicklyreply\",\"label\":\"快捷回复\",\"iconUrl\":\"\"},{\"type\":\"patienteducation\",\"label\":\"患者教育\",\"iconUrl\":\"\"},{\"type\":\"followupplans\",\"label\":\"随访方案\",\"iconUrl\":\"\"},{\"type\":\"visittime\",\"label\":\"随访时间\",\"iconUrl\":\"\"},{\"type\":\"order\",\"label\":\"服务\",\"iconUrl\":\"\"}]}",
            "url.patient_base GET /content/communication_records/by_record_id communication message",
            "url.patient_base POST /followup/sms save sms recordUid",
            // with recordUids ("a,b": a course record's), only the SMS named
            "url.patient_base GET /followup/sms/record page sms",
            // the administrators' SMS templates (seed "-/smsTemplate") and the user's free quota (seed "smsQuota" {counts, allCounts}: 0, unpaid, unless seeded; each SMS sent takes one)
            "url.patient_base GET /followup/sms_templates templates smsQuota smsTemplate",
            "url.patient_base GET /followup/valid_counts templates smsQuota smsTemplate",
            "url.patient_base POST /followup/call save call",
            "url.patient_base GET /followup/call/record page call",
            "url.patient_base GET /followup/call/sign const {}",
            "url.patient_base PUT /doctorfollowup/followupsms const {}",
            "url.patient_base POST /doctorfollowup/followupqrcode qrcode -",
            // a patient's inquiry (put in by seed "-/inquiry": patients ask through their own app; a team's is the team's, one for every member)
            // and its referral to another doctor of the team
            "url.patient_base GET /group/doctors/other members team other",
            "url.patient_base POST /inquiry/referral_apply referral inquiry",
            "url.patient_base GET /inquiry/referral_apply/pre_check referral inquiry check",
            "url.patient_base GET /inquiry/prescribe/pre_check const {\"passed\":false,\"toast\":\"\",\"type\":\"CERT\"}",
            "url.patient_base GET /inquiry/detail find -/inquiry followupMessageKey",
            // records of a patient (content host)
            "url.patient_content_base GET /config/case_history/visit_status const []",
            "url.patient_content_base GET /patient/{containerId}/data/{recordUid} get record recordUid",
            "url.patient_content_base POST /patient/{containerId}/{recordUid} record record -",
            "url.patient_content_base GET /patient/{containerId}/{from}/{size} page record",
            "url.patient_content_base DELETE /patient/{containerId}/{recordUid} delete record recordUid",
            "url.patient_content_base POST /v2/{funcWindow}/{containerId}/case_history record record CASE_HISTORY",
            "url.patient_content_base POST /v2/{funcWindow}/{containerId}/communication_content record record COMMUNICATION_CONTENT",
            "url.patient_content_base POST /v2/{funcWindow}/{containerId}/followup_sms_record record record FOLLOWUP_SMS_RECORD",
            "url.patient_content_base POST /v2/{funcWindow}/{containerId}/followup_call_record record record FOLLOWUP_CALL_RECORD",
            "url.patient_content_base GET /v2/{funcWindow}/{containerId}/template_type types templateType templateType",
            "url.patient_content_base DELETE /v2/{funcWindow}/{containerId}/{templateType}/{dataUid}/lock/{lockId} release record dataUid",
            "url.patient_content_base GET /{funcWindow}/{containerId}/data/{dataUid} get record dataUid",
            // doc library (content host)
            "url.patient_content_base POST /doc/list library doc",
            "url.patient_content_base POST /doc/collect update doc docId",
            "url.patient_content_base POST /doc/delete delete doc docId=docIds",
            // a project's doc classes (seed "-/docClass" {projectId, classId, className}), each with the count of its docs
            "url.patient_content_base POST /doc/class classes -/docClass",
            // the docs are kept by administrators (seed "doc": docId, docName, docDescription, classId, suffix, link); one in use (refs) is not deleted
            "url.patient_content_base POST /doc/links links doc docId=docIds",
            "url.patient_content_base GET /doc/pre_delete_check refs - docIds",
            // teams (group host): each kept once, as the team's (seed "-/team" {id, name, projectId, parentId, members: [user with aclCode, isCreator]}:
            // no call of the app creates a team); a doctor has the teams he is a member of, with his own aclCode and role (groupRole 1 and creator for
            // the member who isCreator, else 0 and false) from the members; a team's patient is answered from and saved into the data of the
            // doctor who keeps it (see keeper()); the permission bits are the app's own (AuthUtil), their names
            // the administrators' (seed "-/groupPermission": modeValue, name, icon); a project's owner account: seed "-/project" {projectId, userId}
            "url.cooperation_base GET /group/patient/v2/{groupId}/{pageIndex}/{pageSize} team patient",
            "url.cooperation_base GET /group/member/list members team",
            "url.cooperation_base POST /group/member/remove member team remove",
            "url.cooperation_base PUT /group/member/permission member team",
            "url.cooperation_base GET /group/permissions page -/groupPermission",
            "url.cooperation_base GET /group/cooperative/enable/{patientId} teams team",
            "url.cooperation_base GET /group/cooperative/{patientId} teams team cooperative",
            "url.cooperation_base GET /member/cooperative/{patientId} page cooperativeUser",
            "url.cooperation_base GET /project/user_id value -/project userId",
            "url.cooperation_base GET /team/children teams team children",
            "url.cooperation_base GET /team/projectteams teams team project",
            // patient search (search host): over the stored patients
            "url.search_patient_base GET /medchart-search/default/fixed/name/{from}/{size} byname patient - data",
            "url.search_patient_base GET /medchart-search/default/keyword/PATIENT/{_authorId}/top const []",
            "url.search_patient_base GET /medchart-search/default/keyword/PATIENT/{_authorId}/{from}/{size} page patient - data",
            "url.search_patient_base GET /medchart-search/default/patient/PATIENT/{_authorId} count patient serialNumber",
            "url.search_patient_base GET /medchart-search/default/patient/PATIENT/{_authorId}/agg/month months patient",
            "url.search_patient_base GET /medchart-search/default/patient/PATIENT/{_authorId}/medical bytag patient",
            "url.search_patient_base GET /medchart-search/default/patient/PATIENT/{_authorId}/medical/tag/{_tagNames}/{from}/{size} bytag patient",
            "url.search_patient_base GET /medchart-search/default/patient/PATIENT/{_authorId}/serialnumber/{from}/{size} page patient - data",
            "url.search_patient_base POST /medchart-search/default/patient/PATIENT/{_authorId}/time page patient - data",
            "url.search_patient_base GET /medchart-search/default/project/{_defineUids}/{_status}/{pageIndex}/{pageSize} page patient - data",
            // templates and workflow
            "url.template_base GET /v1/templates/{from}/{size} page template",
            "url.template_base GET /v1/template/choose/user/{from}/{size} page chosenTemplate",
            "url.template_base DELETE /v1/template/choose/user/{templateId} delete chosenTemplate templateId",
            // the reviewers' work (seed "-/review" {projectUid, todos...}, "-/reviewCorrelation" {reviewObjectId, reviewObjectType, reviewed, correlation})
            "url.uflow GET /v1/review/correlation stored -/reviewCorrelation {}",
            "url.uflow GET /v1/review/instance stored -/review null",
            "url.uflow PUT /default/phase/{phaseId}/task/{taskKey}/init addtask workflowPhase",
            "url.uflow GET /default/{projectUid} stored workflow {}",
            "url.uflow GET /default/{projectUid}/{phaseId} stored workflowPhase {}",
            "url.uflow GET /default/{projectUid}/{phaseId}/{taskId} get todo taskId",
            "url.uflow POST /default/{projectUid}/{phaseId}/{taskId} save todo taskId",
            "url.uflow GET /v2020/project/{projectId}/scenario/patient stored patientTodo {}",
            // the forms a patient's record may be made from: the doctor's chosen templates (我的模板)
            "url.uflow GET /v2020/project/{projectId}/scenario/patient/optional/_forms page chosenTemplate",
            "url.uflow GET /v2020/project/{projectId}/scenario/follow_up/flow_definitions flows flowDefinition",
            "url.uflow POST /v2020/project/{projectId}/scenario/follow_up/flow_definitions/{flowKey} order flow",
            "url.uflow GET /v2020/project/{projectId}/scenario/follow_up/flow/{id} get flow id",
            "url.uflow POST /v2020/project/{projectId}/scenario/follow_up/flow/{flowId}/phase phase flow",
            // cloud follow-up (MedChart envelope)
            "url.follow_up POST /new-cloudfollowup-service/form/patientFormListV2 page filledForm",
            "url.follow_up POST /new-cloudfollowup-service/my/saveVisitsTime save visitsTime",
            "url.follow_up POST /new-cloudfollowup-service/my/visitsTime days visitsTime visitsTime",
            // the group notification's picker: the patients as follow-up patients (each with its patientName)
            "url.follow_up GET /new-cloudfollowup-service/patient/group/list/num followups patient",
            "url.follow_up POST /new-cloudfollowup-service/patient/setPatientSwitch const {}",
            // the user's follow-up message push switch (1 on, 0 off; on until he sets it)
            "url.follow_up POST /new-cloudfollowup-service/my/setMsgSwitchOn/{pushStatus} save pushSwitch",
            "url.follow_up POST /new-cloudfollowup-service/my/msgSwitchOn value pushSwitch pushStatus:1",
            // withdrawing earnings (billing stand-in): a zero balance, every withdrawal refused, so no payout order
            "url.follow_up POST /new-cloudfollowup-service/ExtractCashController/getAccountBalance.do const \"0.00\"",
            "url.follow_up POST /new-cloudfollowup-service/ExtractCashController/confirmWithdraw.do refuse 余额不足",
            "url.follow_up POST /new-cloudfollowup-service/ExtractCashController/getWithdrawOrderProcess.do refuse 没有该提现订单",
            "url.follow_up GET /new-cloudfollowup-service/quickreply/replyInfos page quickReply",
            "url.follow_up POST /new-cloudfollowup-service/quickreply/deleteFastReply/{id} delete quickReply id",
            "url.follow_up POST /new-cloudfollowup-service/quickreply/reset reorder quickReply id",
            "url.follow_up POST /new-cloudfollowup-service/quickreply/{type} savejson quickReply id",
            "url.follow_up GET /new-cloudfollowup-service/resource/del/{id} delete resource id",
            "url.follow_up GET /new-cloudfollowup-service/resource/list page resource",
            "url.follow_up POST /new-cloudfollowup-service/resource/make save resource",
            "url.follow_up POST /new-cloudfollowup-service/resource/apply/{resourceId} apply resource storeResource",
            "url.follow_up POST /new-cloudfollowup-service/solution/getSolutionPatients enrolled solutionPatient",
            "url.follow_up POST /new-cloudfollowup-service/solution/removeSolutionPatients delete solutionPatient patientGroupId=patientIds",
            "url.follow_up GET /solution-manage/solution/getSolutions plans solution solutionPatient",
            // the plan library: the ready-made plans that administrators keep (seed "-/solutionLibrary")
            "url.follow_up GET /solution-manage/solution/getSolutionLibrary page -/solutionLibrary",
            "url.follow_up GET /solution-manage/solution/patient/{patientGroupId} find solutionPatient patientGroupId",
            "url.follow_up POST /solution-manage/solution/saveSolutionSettings save solutionPatient patientGroupId",
            "url.follow_up POST /solution-manage/solution/saveSolution savejson solution solutionUID",
            // a group notification: its text reaches the chats of the patients that patientGroupIds names
            "url.follow_up POST /new-cloudfollowup-service/message/sendGroupMsg save groupMessage",
            "url.follow_up POST /new-cloudfollowup-service/ExtractController/extractTitle.do extract -",
            "url.follow_up POST /new-cloudfollowup-service/SolutionDoctorController/updateDefaultSolution const {}",
            "url.follow_up POST /new-cloudfollowup-service/patient/removePatient/{uid} const {}",
            "url.follow_up GET /new-cloudfollowup-service/resource/speciality/{specialityId}/child/{childId}/pager/{pageIndex}/per_page/{pageSize} page storeResource",
            // hospital-online prescriptions: one sent (POST, or PUT: sent again) is under review (PENDING, 审核中); the pharmacist's
            // answer (PASS/REJECT) comes from outside the app: only seed gives it
            "url.medicine GET /drug/search page -/drug - result+total",
            "url.medicine GET /drug/dosage_times_option values -/dosageTimes option",
            "url.prescription GET /phrase/drug_usage_phrase values phrase content",
            "url.prescription POST /phrase/drug_usage_phrase savekey phrase",
            "url.prescription POST /doctor_prescription savekey prescription prescriptionNo",
            "url.prescription PUT /doctor_prescription savekey prescription prescriptionNo",
            "url.prescription GET /doctor_prescriptions page prescription - result+total",
            "url.prescription GET /prescription/context get prescription prescriptionNo",
            "url.prescription GET /prescription/{prescriptionNo} get prescription prescriptionNo",
            "url.prescription PUT /prescription/{prescriptionNo} savekey prescription prescriptionNo",
            // legacy record sync
            "url.new_medchart POST /sync/upload savekey medicalRecord uid",
            "url.new_medchart POST /sync/download get medicalRecord uid",
            "url.new_medchart POST /sync/getCompareMedicalRecords changed medicalRecord",
            "url.new_medchart POST /template/upload save userTemplate",
            "url.new_medchart POST /tag/uploadMedicalGroup save medicalGroup",
            // schedule
            "url.schedule POST /schedule savekey schedule",
            "url.schedule GET /schedule/mark/{startTimestamp}/{endTimestamp} marks schedule",
            "url.schedule GET /schedule/{startTimestamp}/{endTimestamp} page schedule - items+total",
            "url.schedule GET /schedule/{id} get schedule id",
            "url.schedule PUT /schedule/{id} save schedule",
            "url.schedule DELETE /schedule/{id} delete schedule id",
            // files: the upload credentials point the app's uploader back at this server
            "url.media_center POST /oss/client/upload_credential credential",
            "url.media_center POST /oss/client/upload_credentials credential",
            // config centre, dictionary, migration and excel export: stand-ins
            // the start pages (administrators' sections, by seed "-/throughTrain" {active, sections}; else the app's home page) and the user's choice
            "url.config_center GET /api/direct/train/config/list train throughTrain {\"active\":false,\"sections\":[{\"title\":\"App首页\",\"items\":[{\"url\":\"welveza-medchart-inner://home\",\"extra\":{\"projectId\":\"home\",\"folderName\":\"App首页\"}}]}]}",
            "url.config_center POST /api/direct/train/user/config train throughTrain",
            "url.config_center DELETE /api/direct/train/user/config train throughTrain",
            "url.config_center PUT /nps/feedback const {}",
            // the patient screen's tabs and follow-up methods for the patient's project (seed "-/patientHome" {projectId, tabs, followupConfig})
            "url.config_center GET /xsl/medclip_plus/patient_home setting -/patientHome {\"tabs\":[{\"type\":\"patientHistory\",\"title\":\"病历\"}],\"followupConfig\":{\"method\":[\"wechat\",\"sms\",\"dial\"]}}",
            "url.config_center GET /xsl/medclip_plus/{projectId}/project_password stored projectPassword {}",
            "url.config_center GET /component/form/patient/meta const {\"meta\":[]}",
            "url.dict GET /cdsw/default/data/area/sub/{parentId} const []",
            "url.dict GET /cdsw/default/data/area/{areaId}/recur const []",
            "url.dict GET /cdsw/default/data/department/sub/{parentId} sub department parentId",
            "url.migrate_base GET /migrate/task page migration",
            "url.migrate_base POST /migrate/task/start migrate migration",
            "url.migrate_base GET /migrate/task/state migrate migration state",
            "url.migrate_base GET /migrate/record/available migrate migration available",
            "url.createExcel POST /api/excel/template/list/{projectId} page excelTemplate",
            // an Excel report asked for is kept and joins the project's doc library (see excel())
            "url.createExcel POST /api/excel/template/report excel excelReport",
            // business, projects, live courses and courseware video: stand-ins (sponsor projects only as seeded)
            // the doctor's projects (seed: the user's "projectInfo" {projectId, projectName, folderName, ...}: the patient list's cards) and
            // a project folder's header (seed "-/projectFolder" {projectId, status, patientStatus, banner, buttons, imgButtons, ...})
            "url.dr_base GET /api/business/medclips/folder setting -/projectFolder {\"status\":\"\",\"patientStatus\":\"\"}",
            "url.dr_base GET /api/business/medclips/entry page projectInfo",
            "url.dr_base GET /api/business/project/user-in-project raw {}",
            "url.dr_base GET /api/business/project-personal-quota-configs/{projectId}/users/{userId}/enableVideoRecording stored videoQuota {\"status\":false,\"statusCode\":0,\"rest\":0,\"message\":\"未开通视频录制\"}",
            "url.dr_base GET /api/live-courses/config/{projectId} const {}",
            // the older (CC) live courses, kept as the TRTC rooms are (see live)
            "url.dr_base POST /api/live-courses/save live liveCourse",
            "url.dr_base POST /api/live-courses/cancel/{courseId} live liveCourse cancel",
            "url.dr_base GET /api/live-courses/detail/{courseId} get liveCourse courseId",
            "url.dr_base GET /api/live-courses/speaker/check const {}",
            "url.dr_base GET /api/live-courses/invite-card/{courseId} get liveCourse courseId",
            "url.dr_base GET /api/live-courses/my-client live liveCourse list",
            // a course's replays: none, no recordings are made here
            "url.dr_base GET /api/live-courses/replay/{courseId} live liveCourse replay",
            "url.dr_base GET /api/live-courses/liveroom-params/{courseId} const {}",
            // a context's recording entry: its project's courses and the page of its uploaded videos on the web port (see courseware())
            "url.dr_base GET /api/recording/entry-info courseware courseware entry",
            // courseware: the project's preset and uploaded courses and its templates (kept by administrators: seed "coursePreset",
            // "courseUpload", "courseTemplate", with projectUid), and the doctor's generated coursewares (see courseware())
            "url.dr_base GET /api/recording/ppt-list courseware courseware list",
            "url.dr_base GET /api/recording/need-patient/ppt-list page courseTemplate",
            "url.dr_base POST /api/recording/generate-doctor-ppt courseware courseware generate",
            "url.dr_base DELETE /api/recording/doctor-ppt delete courseware pptUid",
            "url.dr_base GET /api/whitelist/button const {}",
            "url.dr_base GET /api/whitelist/patient const {}",
            "url.bm GET /api/be/video/token raw {\"data\":{}}",
            "url.bm POST /api/be/mobile-video/save videosave video",
            "url.bm POST /api/be/recording/ppt-reorder courseware courseware reorder",
            "url.bm POST /api/be/mobile-video/signature videosig video",
            "url.bm GET /api/be/mobile-video/check courseware courseware recordable",
            "url.bm GET /api/be/recording/doctor-ppt-generate/check courseware courseware check",
            "url.bm GET /api/be/recording/doctor-ppt-generate/patientIds courseware courseware used",
            "url.bm POST /api/be/mobile-video/upload/precheck videolock videoLock",
            "url.bm POST /api/be/mobile-video/upload/unlock videounlock videoLock",
            "url.bm GET /api/be/recording/ppt-image/{pptUid} raw {\"result\":true,\"data\":[],\"error\":\"\"}",
            // BFF gateway: stand-ins
            "url.gateway GET /common-bff/user-auth/patient/proxy-config-center/meta/{version} const {\"meta\":[]}",
            "url.gateway GET /common-bff/user-auth/project/config/status certstatus -",
            "url.gateway GET /common-bff/user-auth/project/face/verification/config const {}",
            "url.gateway POST /common-bff/user-auth/project/unread/total const []",
            "url.gateway GET /common-bff/user-auth/project/entry/config stored projectEntryConfig {\"strategy\":\"NONE\",\"config\":[]}",
            "url.gateway GET /common-bff/user-auth/user/auth/info const {\"certificationStatusValue\":0}",
            "url.gateway GET /common-bff/user-auth/followup/unread/count unread message patient",
            "url.gateway GET /common-bff/user-auth/followup/chat/list chats patient",
            "url.gateway GET /common-bff/user-auth/live/appendix const []",
            "url.gateway POST /common-bff/user-auth/live/create live live",
            "url.gateway GET /common-bff/user-auth/live/creator/check const {}",
            "url.gateway PUT /common-bff/user-auth/live/document/transcode const {}",
            // entering a room: the room (its id and times) that the host opens; no IM signature is issued here
            "url.gateway GET /common-bff/user-auth/live/enter get live roomId",
            "url.gateway PUT /common-bff/user-auth/live/modify live live",
            "url.gateway GET /common-bff/user-auth/live/playback/playbackurl const {}",
            // a room's playbacks: its name, project and cover; no recordings are made here
            "url.gateway GET /common-bff/user-auth/live/playbacks get live roomId",
            "url.gateway PUT /common-bff/user-auth/live/proxy-xrtc/cancel live live cancel",
            "url.gateway POST /common-bff/user-auth/live/proxy-xrtc/video/signature videosig",
            "url.gateway PUT /common-bff/user-auth/live/start const {}",
            "url.gateway PUT /common-bff/user-auth/live/stop const {}",
            "url.gateway GET /common-bff/user-auth/live/user/realtime const {}",
            "url.gateway POST /common-bff/user-option/live/document live liveDocument document",
            "url.gateway GET /common-bff/user-option/live/live_config const {}",
            "url.gateway POST /common-bff/user-option/live/proxy-xrtc/user/action const {}",
            "url.gateway GET /mobile-bff/user-auth/live/detail get live roomId",
            "url.gateway POST /mobile-bff/user-auth/live/issue live live issue",
            "url.gateway GET /mobile-bff/user-auth/live/list page live - result+total",
            "url.gateway GET /mobile-bff/user-auth/live/proxy-xrtc/invitation/preview raw ",
            "url.gateway POST /portal-api/v2021/xdoc/courseware/ppt_template/transform courseware courseware transform",
            "url.gateway GET /portal-api/v2021/xdoc/courseware/pre_delete_check refs - mediaIds",
            "url.gateway GET /portal-api/v2021/xdoc/courseware/transform/task courseware courseware task",
            "url.gateway GET /portal-api/v2021/xdoc/courseware/{coursewareId}/transform_ppt courseware courseware detail",
            // web and legacy host: discussion circle, forms, feedback (BaseJsonResult or HttpResult)
            "url.medchart POST /casefolder-social/discuss/discuss circle publish",
            "url.medchart POST /casefolder-social/comment/launchComment save comment",
            "url.medical_circle GET /user/{_type}/list page circle:{_type}",
            // the doctor's form templates (kept by administrators: seed "form"), a form's page and view JSON by its identity
            "url.gold_data_format POST /form/v2/doctorFormTemplateList page form",
            "url.gold_data_format GET /form/v2/form/{formIdentity} stored form {}",
            "url.feed_back GET /api/unread/count/{userId} const {\"unreadCount\":0}",
            "url.www GET /rest/conf/getUserUploadState/{uid} raw {\"uploadState\":0}",
            // push, analytics and tasks: accepted and dropped (no task)
            "url.push POST /push/device/bind const {}",
            // the message centre: folders are the message tags the administrators define (by seed, no user), notices the user's
            "url.push GET /notification/folders notices notice folders",
            "url.push GET /notification/unread notices notice unread",
            "url.push POST /notification/read notices notice read",
            "url.sd_server POST /sa raw {}",
            "url.sd_config GET /api/vtrack/config raw {}",
            "url.ocean POST /task/find raw {\"code\":200,\"msg\":\"\",\"data\":[]}",
            // the newest version that the administrators published (by seed, no user) above the asking app's versionCode
            "url.ocean POST /app/upgrade upgrade -/upgrade",
            "url.ocean POST /event/flow raw {\"code\":200,\"msg\":\"\"}",
    };

    /** Hosts that answer in the MedChart / legacy envelope {result, reason, obj}. */
    private static final Set<String> MEDCHART = new LinkedHashSet<>(Arrays.asList("url.follow_up", "url.follow_up_new",
            "url.follow_up_solution", "url.new_medchart", "url.medchart", "url.gold_data_format", "url.feed_back"));
    /** Actions on the signed-in user's own data: they want a token. */
    private static final Set<String> OWN = new LinkedHashSet<>(Arrays.asList("save", "savekey", "record", "get",
            "delete", "page", "count", "values", "tag", "tags", "marks", "circle", "message", "user", "accounts", "duplicates", "migrate", "live",
            "avatar", "credential", "train", "qrcode", "days", "communication", "chats", "savejson", "find", "enrolled", "followups",
            "videosig", "courseware", "videolock", "videounlock", "videosave", "flows", "order", "phase", "sub", "types", "reorder", "notices", "cooperate", "members", "member",
            "teams", "team", "referral", "byname", "months", "statuses", "bytag", "certstatus", "own", "links", "library", "refs", "addtask",
            "apply", "plans", "templates", "unread", "read", "excel", "update", "changed", "release"));

    private final Gson gson = new Gson();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, List<JsonObject>> store = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** mobile → the account signed up with its first sign-in: {userId, password, user} */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** account/scene → when its last code was sent */
    private final Map<String, Long> captchaSent = new ConcurrentHashMap<>();
    /** stored files by path */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** video upload signature → what its request named (the course video's title, ppt, project...), with the asking user and collection */
    private final Map<String, JsonObject> videoSigns = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** setting key → port, from the URL setting */
    private final Map<String, Integer> ports = new HashMap<>();
    private CometServer comet;
    /** the MQTT broker of url.mqtt, when its served library (moquette) is on the class path: a child JVM */
    private Process broker;
    private String mqtt;
    /** this server's client of the broker, by which it publishes on the users' live channels */
    private org.eclipse.paho.client.mqttv3.MqttClient live;

    private LocalBackend() {
    }

    /** Starts: java server.LocalBackend [path of app.properties], then stays up until stopped. */
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "src/main/res/raw/app.properties")) {
            settings.load(in);
        }
        LocalBackend backend = start(settings);
        System.out.println("LocalBackend listening on 127.0.0.1 ports " + new java.util.TreeSet<>(backend.ports.values()));
    }

    /**
     * Starts one server for every 127.0.0.1 http port that a key of the setting names, and the websocket of
     * url.comet.
     */
    public static LocalBackend start(Properties settings) throws IOException {
        LocalBackend backend = new LocalBackend();
        Map<Integer, List<String>> keysByPort = new LinkedHashMap<>();
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key, "");
            if (!value.startsWith("http://127.0.0.1:")) {
                continue;
            }
            int port = URI.create(value).getPort();
            backend.ports.put(key, port);
            keysByPort.computeIfAbsent(port, p -> new ArrayList<>()).add(key);
        }
        for (Map.Entry<Integer, List<String>> entry : keysByPort.entrySet()) {
            final Set<String> keys = new java.util.HashSet<>(entry.getValue());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", entry.getKey()), 0);
            server.createContext("/", exchange -> backend.handle(keys, exchange));
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "LocalBackend");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            backend.servers.add(server);
        }
        String comet = settings.getProperty("url.comet", "");
        if (comet.startsWith("ws://127.0.0.1:")) {
            backend.comet = new CometServer(URI.create(comet).getPort(), token -> {
                JsonObject user = backend.sessions.get(token);
                return user == null ? null : user.get("userId").getAsString();
            });
            backend.comet.start();
        }
        String mqtt = settings.getProperty("url.mqtt", "");
        if (mqtt.startsWith("tcp://127.0.0.1:") && LocalBackend.class.getClassLoader().getResource("io/moquette/broker/Server.class") != null) {
            backend.broker = broker(URI.create(mqtt).getPort());
            backend.mqtt = mqtt;
        }
        return backend;
    }

    /** Test side: a frame pushed over the persistent connection to a signed-in user (as the back end passes on a patient's message); false while that user has no connection. */
    public boolean push(String userId, String frame) {
        return comet != null && comet.push(userId, frame);
    }

    /** Test side: the code of the last SMS sent to this mobile number for this scene (as the user's phone shows it). */
    public String captcha(String account, String scene) {
        return captchas.get(account + "/" + scene);
    }

    /** Test side: puts a doc into a user's collection ("-": data of no user, such as the disease dictionary), as the back end's administrators would. */
    public void seed(String owner, String collection, String json) {
        put(store.computeIfAbsent(owner + "/" + collection, c -> new ArrayList<>()), JsonParser.parseString(json).getAsJsonObject(), "id");
    }

    /** Test side: what a user's collection holds now, such as the tasks that reached this server. */
    public List<JsonObject> stored(String owner, String collection) {
        return new ArrayList<>(store.getOrDefault(owner + "/" + collection, Collections.emptyList()));
    }

    /** Test side: the address this server serves an uploaded file of this name at, or null if none arrived. */
    public String uploaded(String name) {
        for (String key : files.keySet()) {
            if (key.endsWith("/" + name)) {
                return base("url.media_center") + "/files/" + key;
            }
        }
        return null;
    }

    /**
     * The moquette broker on 127.0.0.1:port in a JVM of its own, with this one's class path (it doesn't run inside
     * Robolectric's class loader); anonymous clients, no persistence. Started without waiting for it.
     */
    private static Process broker(int port) throws IOException {
        java.io.File dir = java.nio.file.Files.createTempDirectory("broker").toFile();
        java.io.File config = new java.io.File(dir, "config/moquette.conf");
        config.getParentFile().mkdirs();
        java.nio.file.Files.write(config.toPath(), ("port " + port + "\nhost 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dmoquette.path=" + dir + "/",
                "-cp", System.getProperty("java.class.path"), "io.moquette.broker.Server")
                .redirectErrorStream(true).redirectOutput(new java.io.File(dir, "broker.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        return process;
    }

    /** Publishes an event on a live channel (MQTT topic) of the broker, as the message service does; without a broker (not up) it is not sent. */
    private synchronized void publish(String topic, JsonObject event) {
        if (broker == null) {
            return;
        }
        try {
            if (live == null) {
                live = new org.eclipse.paho.client.mqttv3.MqttClient(mqtt, "local-backend-" + UUID.randomUUID(),
                        new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
            }
            if (!live.isConnected()) {
                live.connect();
            }
            live.publish(topic, gson.toJson(event).getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            System.err.println("LocalBackend: not published on " + topic + ": " + e);
        }
    }

    public void stop() {
        if (live != null) {
            try {
                live.disconnectForcibly(0, 1000);
                live.close();
            } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
                System.err.println("LocalBackend: " + e);
            }
        }
        if (broker != null) {
            broker.destroy();
            try {
                broker.waitFor(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (HttpServer server : servers) {
            server.stop(0);
        }
        if (comet != null) {
            try {
                comet.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void handle(Set<String> hostKeys, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String verb = exchange.getRequestMethod();
            if (hostKeys.contains("url.media_center") && files(verb, path, exchange)) {
                return;
            }
            if (hostKeys.contains("url.bm") && verb.equals("POST") && path.startsWith("/vod/upload/")) {
                vod(path.substring("/vod/upload/".length()), exchange);
                return;
            }
            if (hostKeys.contains("url.patient_base") && verb.equals("POST") && path.equals("/ai/followup/consult")) {
                consult(exchange);
                return;
            }
            for (String line : ROUTES) {
                String[] r = line.split(" ", 5);
                if (!hostKeys.contains(r[0]) || !r[1].equals(verb)) {
                    continue;
                }
                Map<String, String> params = match(r[2], path);
                if (params == null) {
                    continue;
                }
                params.put("_path", String.join(",", params.keySet()));
                params.putAll(query(exchange.getRequestURI().getRawQuery()));
                JsonElement body = readBody(exchange);
                if (body != null && body.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive() && !params.containsKey(e.getKey())) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
                String envelope = MEDCHART.contains(r[0]) ? "result" : r[0].equals("url.bm") ? "bm" : "succeed";
                String action = r[3];
                String args = r.length > 4 ? r[4] : "";
                if (action.equals("raw")) {
                    send(exchange, 200, "application/json", args);
                    return;
                }
                JsonObject user = session(exchange, params);
                if (OWN.contains(action) && user == null) {
                    reply(exchange, envelope, false, 401, "session invalid", JsonNull.INSTANCE);
                    return;
                }
                String owner = user == null ? "-" : user.get("userId").getAsString();
                String[] a = args.split(" ");
                String collection = a[0].replace("{_type}", String.valueOf(params.get("_type")));
                String keyField = a.length > 1 && !a[1].equals("-") ? a[1] : null;
                if (collection.startsWith("-/")) { // a catalogue of no user (put in by seed), such as the drugs
                    owner = "-";
                    collection = collection.substring(2);
                }
                owner = keeper(owner, collection, params);
                Object data = action.equals("const") ? JsonParser.parseString(args)
                        : act(action, owner, collection, keyField, params, body, exchange);
                if (data == null) { // the action answered itself
                    return;
                }
                if (data instanceof String) {
                    reply(exchange, envelope, false, collection.equals("patient") ? 410 : 404, (String) data, JsonNull.INSTANCE);
                } else {
                    JsonElement result = (JsonElement) data;
                    if (a.length > 2 && result.isJsonArray()) {
                        String[] w = a[2].split("\\+");
                        JsonObject wrapped = new JsonObject();
                        wrapped.add(w[0], result);
                        if (w.length > 1) {
                            wrapped.addProperty(w[1], total(owner, collection, params));
                        }
                        result = wrapped;
                    }
                    reply(exchange, envelope, true, 200, null, result);
                }
                return;
            }
            if (verb.equals("GET") && (hostKeys.contains("url.www") || path.endsWith(".html") || hostKeys.contains("url.user_center") && path.startsWith("/h5/"))) {
                page(exchange, path);
                return;
            }
            send(exchange, 404, "text/plain", "no route " + verb + " " + path);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * An action's data, or a String: the reason of a failure.
     */
    private Object act(String action, String owner, String collection, String keyField, Map<String, String> params,
                       JsonElement body, HttpExchange exchange) throws IOException {
        List<JsonObject> docs = store.computeIfAbsent(owner + "/" + collection, c -> new ArrayList<>());
        JsonObject in = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        switch (action) {
            case "login":
                return login(in);
            case "logout": {
                String token = exchange.getRequestHeaders().getFirst("X-User-Token");
                if (token != null) {
                    sessions.remove(token);
                }
                return JsonNull.INSTANCE;
            }
            case "user":
                return session(exchange, params).getAsJsonObject("user");
            case "anonymous": {
                JsonObject data = new JsonObject();
                data.addProperty("sessionKey", UUID.randomUUID().toString());
                return data;
            }
            case "accounts": {
                JsonObject account = new JsonObject();
                account.addProperty("account", session(exchange, params).getAsJsonObject("user").get("mobile").getAsString());
                account.addProperty("type", "MOBILE");
                account.addProperty("status", "VALID");
                JsonArray list = new JsonArray();
                list.add(account);
                return list;
            }
            case "captcha": {
                // another code for the account within 90 s (the app's countdown) wants the web human check first (402);
                // its ticket stands for the check passed (the captcha service is not rebuilt here)
                String key = params.get("account") + "/" + params.get("scene");
                Long sent = captchaSent.get(key);
                if (sent != null && System.currentTimeMillis() - sent < 90_000 && (params.get("ticket") == null || params.get("randStr") == null)) {
                    reply(exchange, "succeed", false, 402, "请先完成安全验证", JsonNull.INSTANCE);
                    return null;
                }
                captchaSent.put(key, System.currentTimeMillis());
                String code = String.format("%06d", new Random().nextInt(1000000));
                captchas.put(key, code);
                System.out.println("LocalBackend: captcha for " + params.get("account") + " is " + code);
                return new JsonObject();
            }
            case "captchacheck": {
                String code = captchas.get(params.get("account") + "/" + params.get("scene"));
                if (code == null || !code.equals(params.get("code"))) {
                    return "wrong captcha";
                }
                if ("PROJECT_SPACE_ACCESS".equals(params.get("scene")) && !owner.equals("-")) { // the project's SMS entry step is done
                    for (JsonElement entry : page(store.computeIfAbsent(owner + "/projectEntryConfig", c -> new ArrayList<>()), params)) {
                        entry.getAsJsonObject().getAsJsonArray("config").forEach(step -> {
                            if ("SMS".equals(step.getAsJsonObject().get("type").getAsString())) {
                                step.getAsJsonObject().addProperty("checked", true);
                            }
                        });
                    }
                }
                return JsonNull.INSTANCE;
            }
            case "avatar": {
                String path = "avatar/" + owner + "/" + UUID.randomUUID() + ".jpg";
                files.put(path, multipartFile(exchange));
                JsonObject data = new JsonObject();
                data.addProperty("avatar", base("url.media_center") + "/files/" + path);
                session(exchange, params).getAsJsonObject("user").add("avatar", data.get("avatar"));
                return data;
            }
            case "videosig": { // the video upload signature is a one-time upload address on this server; with a collection, the upload is kept there with what the request named
                String sign = UUID.randomUUID().toString();
                JsonObject named = in.deepCopy();
                named.addProperty("_owner", owner);
                named.addProperty("_collection", collection);
                videoSigns.put(sign, named);
                return new JsonPrimitive(base("url.bm") + "/vod/upload/" + sign);
            }
            case "videolock": { // one uploader at a time per course video (ppt and context)
                String key = params.get("pptUid") + "/" + (in.has("context") ? in.get("context").toString() : "");
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.get("key").getAsString().equals(key)) {
                            if (!d.get("owner").getAsString().equals(params.get("owner"))) {
                                return "该视频正在上传中";
                            }
                            return d;
                        }
                    }
                    JsonObject lock = new JsonObject();
                    lock.addProperty("key", key);
                    lock.addProperty("owner", UUID.randomUUID().toString());
                    docs.add(lock);
                    return lock;
                }
            }
            case "videounlock":
                synchronized (docs) {
                    docs.removeIf(d -> d.get("owner").getAsString().equals(params.get("owner")));
                }
                return new JsonObject();
            case "credential":
                return credential(in);
            case "train": { // POST {url} chooses a start page, DELETE drops the choice; GET: the sections (the administrators', of no user), or the chosen item (active)
                String chosen = null;
                JsonObject config = JsonParser.parseString(keyField == null ? "{}" : keyField).getAsJsonObject();
                for (JsonObject doc : docs) {
                    chosen = doc.has("chosen") ? doc.get("chosen").getAsString() : chosen;
                }
                for (JsonObject doc : matching(store.computeIfAbsent("-/" + collection, c -> new ArrayList<>()), new HashMap<>())) {
                    config = doc;
                }
                if (!exchange.getRequestMethod().equals("GET")) {
                    docs.removeIf(doc -> doc.has("chosen"));
                    if (exchange.getRequestMethod().equals("POST")) {
                        JsonObject choice = new JsonObject();
                        choice.addProperty("chosen", params.get("url"));
                        docs.add(choice);
                    }
                    return new JsonObject();
                }
                for (JsonElement section : config.getAsJsonArray("sections")) {
                    for (JsonElement item : section.getAsJsonObject().getAsJsonArray("items")) {
                        if (item.getAsJsonObject().get("url").getAsString().equals(chosen)) {
                            JsonObject active = new JsonObject();
                            active.addProperty("active", true);
                            JsonArray one = new JsonArray();
                            one.add(item);
                            active.add("sections", one);
                            return active;
                        }
                    }
                }
                return config;
            }
            case "upgrade": { // answered raw {code, msg, data}: data null when the app is up to date
                JsonObject newest = null;
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        long code = d.get("versionCode").getAsLong();
                        if (code > parse(params.get("versionCode"), 0) && (newest == null || code > newest.get("versionCode").getAsLong())) {
                            newest = d;
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.addProperty("msg", "");
                answer.add("data", newest == null ? JsonNull.INSTANCE : newest);
                send(exchange, 200, "application/json", gson.toJson(answer));
                return null;
            }
            case "setting": { // what the administrators set for the request's project (the newest doc with its projectId; one without: no project),
                // else the default; with "field=default", that field of it
                String project = params.get("projectId") == null ? "" : params.get("projectId");
                String field = keyField.matches("\\w+=.*") ? keyField.substring(0, keyField.indexOf('=')) : null;
                JsonElement found = JsonParser.parseString(field == null ? keyField : keyField.substring(field.length() + 1));
                for (JsonObject d : matching(docs, new HashMap<>())) {
                    if ((d.has("projectId") ? d.get("projectId").getAsString() : "").equals(project)) {
                        found = field == null ? d : d.get(field);
                    }
                }
                return found;
            }
            case "library": { // the doc library: classId -1 is all the project's docs, another class only the docs in it
                Map<String, String> asked = new HashMap<>(params);
                if ("-1".equals(asked.get("classId"))) {
                    asked.remove("classId");
                } else {
                    asked.put("_path", asked.get("_path") + ",classId");
                }
                return page(docs, asked);
            }
            case "classes": { // the request's project's classes, each with the count of the user's docs of the project in it
                JsonObject me = session(exchange, params);
                List<JsonObject> mine = store.computeIfAbsent((me == null ? "-" : me.get("userId").getAsString()) + "/doc", c -> new ArrayList<>());
                JsonArray classes = new JsonArray();
                for (JsonObject d : matching(docs, params)) {
                    Map<String, String> of = new HashMap<>(params);
                    of.put("classId", d.get("classId").getAsString());
                    of.put("_path", "classId");
                    JsonObject counted = d.deepCopy();
                    counted.addProperty("count", matching(mine, of).size());
                    classes.add(counted);
                }
                return classes;
            }
            case "stored": { // data that the projects' administrators keep (put in by seed): the newest doc for the path's values, else the fallback
                JsonArray found = page(docs, params);
                return found.size() > 0 ? found.get(0) : JsonParser.parseString(keyField);
            }
            case "videosave": { // a course video whose upload (vod/{vid}) arrived is kept; answered raw {"data":{"success"}}
                JsonObject saved = new JsonObject();
                boolean uploaded = in.has("vid") && files.containsKey("vod/" + in.get("vid").getAsString());
                if (uploaded) {
                    act("save", owner, collection, "vid", params, in, exchange);
                }
                saved.addProperty("success", uploaded);
                JsonObject answer = new JsonObject();
                answer.add("data", saved);
                send(exchange, 200, "application/json", gson.toJson(answer));
                return null;
            }
            case "communication": {
                // the chat messages that a saved communication record (contentValue.value: their recordUids) holds; pages from 0
                Set<String> held = new LinkedHashSet<>();
                List<JsonObject> records = store.computeIfAbsent(owner + "/record", c -> new ArrayList<>());
                synchronized (records) {
                    for (JsonObject r : records) {
                        if (r.get("recordUid").getAsString().equals(params.get("recordUid")) && r.has("contentValue")
                                && r.get("contentValue").isJsonObject() && r.getAsJsonObject("contentValue").has("value")) {
                            r.getAsJsonObject("contentValue").getAsJsonArray("value").forEach(id -> held.add(id.getAsString()));
                        }
                    }
                }
                int size = (int) parse(params.get("pageSize"), 20);
                long skip = parse(params.get("pageIndex"), 0) * size;
                JsonArray list = new JsonArray();
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.has("recordUid") && held.contains(d.get("recordUid").getAsString()) && skip-- <= 0 && list.size() < size) {
                            list.add(d);
                        }
                    }
                }
                return list;
            }
            case "chats": {
                // a project's follow-up conversations, the one with the latest message first (then the newest patient first):
                // one per patient of the project, owned by its followupMessageKey
                params.put("_path", params.get("_path") + ",projectId");
                Map<String, Integer> latest = new HashMap<>(); // each chat's latest message: its place among the messages
                List<JsonObject> messages = matching(store.computeIfAbsent(owner + "/message", c -> new ArrayList<>()), new HashMap<>());
                for (int i = 0; i < messages.size(); i++) {
                    latest.put(String.valueOf(messages.get(i).get("followupMessageKey")), i);
                }
                List<JsonObject> patients = matching(docs, params);
                patients.sort(java.util.Comparator.comparingInt(p -> latest.getOrDefault(String.valueOf(p.get("followupMessageKey")), -1)));
                JsonArray result = new JsonArray();
                for (JsonElement patient : page(patients, params)) {
                    JsonObject chat = new JsonObject();
                    chat.add("owner", patient.getAsJsonObject().get("followupMessageKey"));
                    result.add(chat);
                }
                JsonObject chats = new JsonObject();
                chats.add("result", result);
                chats.addProperty("total", total(owner, collection, params));
                return chats;
            }
            case "qrcode": {
                // the page that a patient's scan of the card opens: this doctor, and the project, team or patient asked for
                StringBuilder url = new StringBuilder(base("url.www") + "/followup/follow.html?doctorId=" + owner);
                for (String k : new String[]{"projectId", "groupId", "patientId"}) {
                    if (params.get(k) != null) {
                        url.append('&').append(k).append('=').append(params.get(k));
                    }
                }
                return new JsonPrimitive(url.toString());
            }
            case "save":
            case "savekey":
            case "record": {
                JsonObject doc = action.equals("record") ? record(in, params, keyField) : in;
                if (action.equals("record") && !doc.has("author")) {
                    JsonObject me = session(exchange, params).getAsJsonObject("user");
                    JsonObject author = new JsonObject();
                    author.add("id", me.get("id"));
                    author.add("fullName", me.get("name"));
                    doc.add("author", author);
                }
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (!doc.has(p.getKey()) && !p.getKey().equals("sessionKey") && !p.getKey().startsWith("_")) {
                        doc.addProperty(p.getKey(), p.getValue());
                    }
                }
                JsonElement lock = doc.remove("editLockId");
                if (lock != null && lock.isJsonPrimitive()) { // saved by its editor: his edit ends (the lock is no field of the doc)
                    unlock(lock.getAsString());
                }
                if (collection.equals("sms")) { // each send is a new SMS: its record uid, time and failure reason are the server's
                    for (String field : new String[]{"recordUid", "createTime", "reason"}) {
                        doc.remove(field);
                    }
                    JsonArray quota = page(store.computeIfAbsent(owner + "/smsQuota", c -> new ArrayList<>()), new HashMap<>());
                    if (quota.size() > 0 && quota.get(0).getAsJsonObject().has("counts")) { // it takes one of the free SMS left
                        JsonObject left = quota.get(0).getAsJsonObject();
                        left.addProperty("counts", Math.max(0, left.get("counts").getAsInt() - 1));
                    }
                }
                if (collection.equals("prescription") && exchange.getRequestURI().getPath().equals("/doctor_prescription")) {
                    doc.addProperty("auditStatus", "PENDING");
                    doc.addProperty("auditValue", "审核中");
                }
                if (Arrays.asList("FOLLOWUP_SMS_RECORD", "FOLLOWUP_CALL_RECORD", "COMMUNICATION_CONTENT").contains(keyField)) {
                    preview(owner, doc, session(exchange, params).getAsJsonObject("user"));
                }
                if (collection.equals("prescription") && !(doc.has("prescriptionTime") && doc.get("prescriptionTime").isJsonPrimitive()
                        && parse(doc.get("prescriptionTime").getAsString(), 0) > 0)) {
                    doc.remove("prescriptionTime"); // not the app's to give: the server dates a prescription when it is made
                }
                if (collection.equals("schedule") && action.equals("savekey")) { // an item the doctor makes is his: he may edit and delete it
                    JsonObject state = new JsonObject();
                    state.addProperty("editable", true);
                    state.addProperty("deletable", true);
                    doc.add("state", state);
                }
                if (collection.equals("medicalRecord") && doc.has("medicalRecord")) {
                    // a synced record is kept under its own uid, at its uploaded version; as the server keeps it, it is uploaded
                    JsonObject record = doc.getAsJsonObject("medicalRecord");
                    doc.add("uid", record.get("uid"));
                    doc.add("ver", record.get("ver"));
                    record.addProperty("uploadStatus", "1");
                }
                String key = action.equals("record") ? "recordUid" : keyField == null ? "id" : keyField;
                if (!doc.has(key) || !doc.get(key).isJsonPrimitive() || Arrays.asList("", "0").contains(doc.get(key).getAsString())) {
                    doc.add(key, key.equals("id") || key.endsWith("Id") ? new JsonPrimitive(ids.incrementAndGet()) : new JsonPrimitive(UUID.randomUUID().toString()));
                }
                if (collection.equals("patient") && !doc.has("followupMessageKey")) {
                    doc.addProperty("followupMessageKey", "followup-" + doc.get("id").getAsString());
                }
                JsonObject stored = put(docs, doc, key);
                if (collection.equals("prescription") && !stored.has("prescriptionTime")) {
                    stored.add("prescriptionTime", stored.get("createTime"));
                }
                if (collection.equals("education")) {
                    educationSent(owner, stored, params);
                }
                if (collection.equals("groupMessage")) {
                    groupSent(owner, params);
                }
                if (collection.equals("todo") && stored.has("submitValues")) { // a sent field is the value of the to-do's submit entry of that fieldName
                    for (JsonElement field : stored.getAsJsonArray("submitValues")) {
                        JsonObject entry = field.getAsJsonObject();
                        if (entry.has("fieldName") && in.has(entry.get("fieldName").getAsString())) {
                            entry.add("defaultValue", in.get(entry.get("fieldName").getAsString()));
                        }
                    }
                }
                return action.equals("save") ? stored : stored.get(key);
            }
            case "enrolled": {
                JsonArray enrolled = new JsonArray();
                List<JsonObject> patients = store.computeIfAbsent(owner + "/patient", c -> new ArrayList<>());
                for (JsonElement link : page(docs, params)) {
                    JsonObject p = JsonParser.parseString(link.toString()).getAsJsonObject();
                    String id = p.get("patientGroupId").getAsString();
                    p.addProperty("id", id);
                    synchronized (patients) {
                        for (JsonObject d : patients) {
                            if (d.has("id") && d.get("id").getAsString().equals(id)) {
                                p.add("patientName", patientName(d));
                            }
                        }
                    }
                    enrolled.add(p);
                }
                return enrolled;
            }
            case "followups": {
                JsonArray followups = new JsonArray();
                for (JsonElement d : page(docs, params)) {
                    JsonObject p = d.getAsJsonObject().deepCopy();
                    p.add("patientName", patientName(p));
                    followups.add(p);
                }
                return followups;
            }
            case "find": {
                Object found = act("get", owner, collection, keyField, params, body, exchange);
                return found instanceof String ? new JsonObject() : found;
            }
            case "get":
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.has(keyField) && d.get(keyField).getAsString().equals(params.get(keyField))) {
                            return "true".equals(params.get("forEdit")) ? opened(d, collection + "/" + d.get(keyField).getAsString(),
                                    session(exchange, params).getAsJsonObject("user").get("name")) : d;
                        }
                    }
                }
                return "not found";
            case "release": { // the editor leaves: the edit lock that the path names is freed; with a key field, the doc as it is now
                unlock(params.getOrDefault("editLockId", params.get("lockId")));
                params.remove("forEdit");
                return keyField == null ? JsonNull.INSTANCE : act("get", owner, collection, keyField, params, body, exchange);
            }
            case "delete": {
                // "field=param": the doc field and the request value that names it, when they differ
                // (a list in the body, such as docIds, names several)
                String field = keyField.split("=")[0];
                String name = keyField.substring(keyField.indexOf('=') + 1);
                Set<String> values = listed(in, exchange, name);
                values.add(params.get(name));
                synchronized (docs) {
                    docs.removeIf(d -> d.has(field) && values.contains(d.get(field).getAsString()));
                }
                return new JsonObject();
            }
            case "own": { // may the user share this doc (a patient): it is one he keeps, not one shared with him ("field=param" as for delete)
                String field = keyField.split("=")[0];
                String value = params.get(keyField.substring(keyField.indexOf('=') + 1));
                synchronized (docs) {
                    return new JsonPrimitive(docs.stream().anyMatch(d -> d.has(field) && d.get(field).getAsString().equals(value)
                            && !(d.has("shared") && d.get("shared").getAsBoolean())));
                }
            }
            case "links": { // the stored docs that the body's list names ("field=list"), with their links as they are kept
                String field = keyField.split("=")[0];
                String list = keyField.substring(keyField.indexOf('=') + 1);
                Set<String> wanted = listed(in, exchange, list);
                JsonArray links = new JsonArray();
                synchronized (docs) {
                    docs.stream().filter(d -> d.has(field) && wanted.contains(d.get(field).getAsString())).forEach(links::add);
                }
                return links;
            }
            case "refs": { // may the asked ids (the query's repeated key) be deleted: not while a live room shows one or a course video records one
                Set<String> asked = listed(in, exchange, keyField);
                String user = null;
                for (JsonObject room : matching(store.computeIfAbsent(owner + "/live", c -> new ArrayList<>()), new HashMap<>())) {
                    for (JsonElement d : room.has("documents") && room.get("documents").isJsonArray() ? room.getAsJsonArray("documents") : new JsonArray()) {
                        if (!(room.has("roomStatus") && room.get("roomStatus").getAsString().equals("CANCEL")) && d.getAsJsonObject().has("documentId")
                                && asked.contains(d.getAsJsonObject().get("documentId").getAsString())) {
                            user = "直播「" + (room.has("roomName") ? room.get("roomName").getAsString() : "") + "」";
                        }
                    }
                }
                for (JsonObject video : matching(store.computeIfAbsent(owner + "/video", c -> new ArrayList<>()), new HashMap<>())) {
                    if (video.has("pptUid") && asked.contains(video.get("pptUid").getAsString())) {
                        user = "视频「" + (video.has("title") ? video.get("title").getAsString() : "") + "」";
                    }
                }
                JsonObject check = new JsonObject();
                check.addProperty("deleted", user == null);
                check.addProperty("description", user == null ? "" : "已用于" + user + "，不能删除");
                return check;
            }
            case "value": { // the named field of the newest doc for the request's values (a project's owner account); "field:default" answers the default while none is stored
                JsonArray found = page(docs, params);
                String[] field = keyField.split(":");
                return found.size() > 0 ? found.get(0).getAsJsonObject().get(field[0]) : field.length > 1 ? JsonParser.parseString(field[1]) : "not found";
            }
            case "update": { // the body's values set on the stored doc that the key field names (a document marked a favourite); none is made
                Object found = act("get", owner, collection, keyField, params, body, exchange);
                return found instanceof String ? found : put(docs, in, keyField);
            }
            case "refuse": // a stand-in that refuses, with the route's reason
                return collection;
            case "addtask": { // a task added by hand to a phase that allows it: another of the key's task, not done, under a new id; answers the id
                synchronized (docs) {
                    for (JsonObject phase : docs) {
                        if (!phase.has("phaseId") || !phase.get("phaseId").getAsString().equals(params.get("phaseId")) || !phase.has("tasks")) {
                            continue;
                        }
                        if (!(phase.has("addTaskManually") && phase.get("addTaskManually").getAsBoolean())) {
                            return "该阶段不能添加任务";
                        }
                        for (JsonElement t : phase.getAsJsonArray("tasks")) {
                            if (t.getAsJsonObject().get("key").getAsString().equals(params.get("taskKey"))) {
                                long id = ids.incrementAndGet();
                                JsonObject task = t.getAsJsonObject().deepCopy();
                                task.addProperty("completed", false);
                                if (task.has("actionUri")) {
                                    task.addProperty("actionUri", task.get("actionUri").getAsString().replaceAll("taskId=\\d+", "taskId=" + id));
                                }
                                phase.getAsJsonArray("tasks").add(task);
                                return new JsonPrimitive(id);
                            }
                        }
                    }
                }
                return "not found";
            }
            case "duplicates": {
                // the other stored patients holding the values entered: {checkResult, duplicateCount}, or one page
                // (the patient's own: not what the server gives a stored one, as an edited patient's body holds it)
                Map<String, String> values = new HashMap<>(params);
                values.keySet().removeAll(Arrays.asList("id", "createTime", "updateTime", "followupMessageKey", "editLockId"));
                List<JsonObject> same = matching(docs, values);
                same.removeIf(d -> d.get("id").getAsString().equals(params.get("id")));
                JsonObject result = new JsonObject();
                if ("list".equals(keyField)) {
                    Map<String, String> paging = new HashMap<>();
                    paging.put("pageIndex", params.get("pageIndex"));
                    paging.put("pageSize", params.get("pageSize"));
                    JsonArray fields = new JsonArray(); // the patient's fields, as its config route gives them
                    for (String route : ROUTES) {
                        if (route.contains(" /patient_data_config/")) {
                            fields = JsonParser.parseString(route.split(" ", 5)[4]).getAsJsonObject().getAsJsonArray("meta");
                        }
                    }
                    JsonArray list = new JsonArray();
                    for (JsonElement found : page(same, paging)) { // each with the fields that matched, by their titles
                        JsonObject patient = found.getAsJsonObject().deepCopy();
                        List<String> matched = new ArrayList<>();
                        for (JsonElement field : fields) {
                            String name = field.getAsJsonObject().get("fieldName").getAsString();
                            if (values.containsKey(name) && !values.get(name).isEmpty() && patient.has(name)) {
                                matched.add(field.getAsJsonObject().get("title").getAsString());
                            }
                        }
                        patient.addProperty("duplicateFieldsInfo", String.join("、", matched));
                        list.add(patient);
                    }
                    result.add("list", list);
                    result.addProperty("count", same.size());
                    return result;
                }
                JsonObject count = new JsonObject();
                count.addProperty("project", same.size());
                count.addProperty("creator", same.size());
                result.addProperty("checkResult", same.isEmpty() ? "PASSED" : "CREATE_NOTICE");
                result.add("duplicateCount", count);
                JsonObject wrapped = new JsonObject();
                wrapped.add(String.valueOf(keyField), result);
                return keyField == null ? result : wrapped;
            }
            case "extract": {
                String url = params.get("originalUrl");
                String html;
                try (InputStream page = new java.net.URL(url).openStream()) {
                    html = new java.util.Scanner(page, "UTF-8").useDelimiter("\\A").next();
                }
                java.util.regex.Matcher title = java.util.regex.Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
                JsonObject parsed = new JsonObject();
                parsed.addProperty("url", url);
                parsed.addProperty("title", title.find() ? title.group(1).trim() : "");
                return parsed;
            }
            case "savejson": {
                JsonObject doc = JsonParser.parseString(in.get("json").getAsString()).getAsJsonObject();
                if (!doc.has(keyField) || Arrays.asList("", "0").contains(doc.get(keyField).getAsString())) {
                    doc.add(keyField, keyField.equals("id") ? new JsonPrimitive(ids.incrementAndGet()) : new JsonPrimitive(UUID.randomUUID().toString()));
                }
                return put(docs, doc, keyField);
            }
            case "days": {
                JsonArray days = new JsonArray();
                synchronized (docs) {
                    if (!docs.isEmpty() && docs.get(docs.size() - 1).has(keyField)) {
                        for (JsonElement d : JsonParser.parseString(docs.get(docs.size() - 1).get(keyField).getAsString()).getAsJsonArray()) {
                            if (d.getAsJsonObject().has("week") && d.getAsJsonObject().get("week").getAsInt() > 0) {
                                days.add(d);
                            }
                        }
                    }
                }
                return days;
            }
            case "page": { // with a key field, the field that orderField UPDATE_TIME orders by (else the docs keep their creation order)
                if (params.containsKey("recordUids")) { // only the records named
                    List<String> named = Arrays.asList(params.get("recordUids").split(","));
                    List<JsonObject> held = new ArrayList<>();
                    for (JsonObject d : matching(docs, new HashMap<>())) {
                        if (d.has("recordUid") && named.contains(d.get("recordUid").getAsString())) {
                            held.add(d);
                        }
                    }
                    return page(held, params);
                }
                ofProject(collection, params);
                List<JsonObject> ordered = matching(docs, params);
                if (keyField != null && "UPDATE_TIME".equals(params.get("orderField"))) {
                    ordered.sort(java.util.Comparator.comparingLong(d -> d.get(keyField).getAsLong()));
                }
                return collection.equals("patient") ? withMessageCount(owner, page(ordered, params)) : page(ordered, params);
            }
            case "changed": { // every doc changed since the sent timestamp, with the server's time: the next one's timestamp
                long now = System.currentTimeMillis();
                long since = parse(params.get("timestamp"), 0);
                JsonArray changed = new JsonArray();
                matching(docs, new HashMap<>()).stream().filter(d -> d.get("updateTime").getAsLong() >= since).forEach(changed::add);
                JsonObject answer = answer("result", true, 200, "", changed);
                answer.addProperty("serverTime", String.valueOf(now));
                send(exchange, 200, "application/json", gson.toJson(answer));
                return null;
            }
            case "count": { // with a key field {<key field>: n, createTime: the first one's (the search home's "to this day")}
                ofProject(collection, params);
                int n = total(owner, collection, params);
                if (keyField == null) {
                    return new JsonPrimitive(n);
                }
                JsonObject count = new JsonObject();
                count.addProperty(keyField, n);
                matching(docs, params).stream().filter(d -> d.has("createTime")).mapToLong(d -> d.get("createTime").getAsLong()).min()
                        .ifPresent(first -> count.addProperty("createTime", first));
                if (keyField.equals("serialNumber")) { // the search home: and the medical records of those patients, as the search by tag lists them
                    count.addProperty("medicalRecord", matching(docs, params).stream().mapToInt(d -> medicalRecords(owner, d).size()).sum());
                }
                return count;
            }
            case "values": {
                JsonArray values = new JsonArray();
                for (JsonElement d : page(docs, params)) {
                    values.add(d.getAsJsonObject().get(keyField));
                }
                return values;
            }
            case "tag": {
                String id = params.get("patientId");
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.get("id").getAsString().equals(id)) {
                            d.add("tags", in.has("tagNameList") ? in.get("tagNameList") : new JsonArray());
                            return d;
                        }
                    }
                }
                return "not found";
            }
            case "tags": {
                Set<JsonElement> tags = new LinkedHashSet<>();
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.has("tags") && d.get("tags").isJsonArray()) {
                            d.get("tags").getAsJsonArray().forEach(tags::add);
                        }
                    }
                }
                JsonArray list = new JsonArray();
                if (keyField == null) {
                    tags.forEach(list::add);
                    return list;
                }
                for (JsonElement tag : tags) {
                    JsonObject counted = new JsonObject();
                    counted.add("name", tag);
                    int n = 0;
                    synchronized (docs) {
                        for (JsonObject d : docs) {
                            n += d.has("tags") && d.get("tags").isJsonArray() && d.get("tags").getAsJsonArray().contains(tag) ? 1 : 0;
                        }
                    }
                    counted.addProperty("patientCount", n);
                    list.add(counted);
                }
                JsonObject screen = new JsonObject();
                screen.add("statusList", new JsonArray());
                screen.add(keyField, list);
                return screen;
            }
            case "marks": {
                Set<String> days = new LinkedHashSet<>();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                for (JsonElement d : page(docs, params)) {
                    JsonObject item = d.getAsJsonObject();
                    if (item.has("startTime")) {
                        days.add(day.format(new Date(item.get("startTime").getAsLong())));
                    }
                }
                return gson.toJsonTree(days);
            }
            case "circle": {
                JsonObject posted = in.has("json") ? JsonParser.parseString(in.get("json").getAsString()).getAsJsonObject() : in;
                JsonObject item = new JsonObject();
                long id = ids.incrementAndGet();
                item.addProperty("id", id);
                item.addProperty("title", posted.has("title") ? posted.get("title").getAsString()
                        : posted.has("content") ? posted.get("content").getAsString()
                        : posted.has("discussVo") ? posted.getAsJsonObject("discussVo").get("description").getAsString() : "");
                item.addProperty("url", base("url.medical_circle") + "/doc/" + id);
                item.addProperty("action", "discuss");
                item.addProperty("actionType", "URL");
                JsonObject statistics = new JsonObject();
                statistics.addProperty("viewCount", 0);
                item.add("statistics", statistics);
                put(store.computeIfAbsent(owner + "/circle:publish", c -> new ArrayList<>()), item, "id");
                return item;
            }
            case "live": {
                // a TRTC room (live, by roomId), or an older (CC) live course (liveCourse, by courseId, which is also its uid);
                // either's flowStatus as its screens read it: 1 waiting, 0 cancelled (a room's other statuses keep theirs)
                boolean cc = collection.equals("liveCourse");
                String id = cc ? "courseId" : "roomId";
                if ("list".equals(keyField)) { // a project's CC courses, in the list's own names for the project and the page
                    Map<String, String> of = new HashMap<>();
                    of.put("projectId", params.get("project_id"));
                    of.put("pageIndex", params.get("pagination_index"));
                    of.put("pageSize", params.get("pagination_size"));
                    JsonObject list = new JsonObject();
                    list.add("list", page(docs, of));
                    list.addProperty("total", matching(docs, of).size());
                    return list;
                }
                if ("cancel".equals(keyField) || "replay".equals(keyField)) {
                    synchronized (docs) {
                        for (JsonObject d : docs) {
                            if (d.get(id).getAsString().equals(params.get(id))) {
                                if ("replay".equals(keyField)) {
                                    return new JsonArray();
                                }
                                d.add("flowStatus", flow(0, "已取消", "#999999"));
                                if (cc) {
                                    return JsonNull.INSTANCE;
                                }
                                d.addProperty("roomStatus", "CANCEL");
                                return d;
                            }
                        }
                    }
                    return "not found";
                }
                // a re-review request: the room's review waits (PENDING) with the given reason, as its replays show it
                if ("issue".equals(keyField)) {
                    synchronized (docs) {
                        for (JsonObject d : docs) {
                            if (in.has("roomId") && d.get("roomId").getAsString().equals(in.get("roomId").getAsString())) {
                                d.addProperty("reviewStatus", "PENDING");
                                d.add("replayReason", in.get("reason"));
                                JsonObject tip = new JsonObject();
                                tip.addProperty("description", "待审核");
                                tip.addProperty("color", "#2F80ED");
                                tip.addProperty("bgColor", "#262F80ED");
                                d.add("tipColor", tip);
                                return d;
                            }
                        }
                    }
                    return "not found";
                }
                // a new room waits (IDLE); documents count as transcoded: there is no transcoder here
                if ("document".equals(keyField)) {
                    if (!in.has("documentStatus")) {
                        in.addProperty("documentStatus", "TRANSCODE_DONE");
                    }
                    return act("save", owner, collection, "documentId", params, in, exchange);
                }
                if (cc) { // a course saved in the app waits for its start, and is one speaker's (liveType 1) unless the body says otherwise
                    in.add("flowStatus", flow(1, "未开始", "#2F80ED"));
                    // its times come as the phone shows them (this server keeps the phone's zone) and are kept and answered in UTC (RFC 3339)
                    SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    for (String time : new String[]{"startTime", "endTime"}) {
                        try {
                            in.addProperty(time, utc.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(in.get(time).getAsString())));
                        } catch (java.text.ParseException e) {
                            return "请选择直播时间";
                        }
                    }
                    if (!in.has("liveType") || in.get("liveType").getAsInt() == 0) {
                        in.addProperty("liveType", 1);
                    }
                } else if (!in.has("roomStatus")) {
                    in.addProperty("roomStatus", "IDLE");
                    in.add("flowStatus", flow(1, "未开始", "#2F80ED"));
                }
                if (in.has("documents") && in.get("documents").isJsonArray()) {
                    for (JsonElement document : in.getAsJsonArray("documents")) {
                        if (document.isJsonObject() && !document.getAsJsonObject().has("documentStatus")) {
                            document.getAsJsonObject().addProperty("documentStatus", "TRANSCODE_DONE");
                        }
                    }
                }
                if (in.has("videos") && in.get("videos").isJsonArray()) { // videos count as transcoded too (1), served from where their upload is kept
                    for (JsonElement video : in.getAsJsonArray("videos")) {
                        video.getAsJsonObject().addProperty("transcodeStatus", "1");
                        video.getAsJsonObject().addProperty("videoUrl", base("url.media_center") + "/files/vod/" + video.getAsJsonObject().get("videoId").getAsString());
                    }
                }
                JsonObject saved = (JsonObject) act("save", owner, collection, id, params, in, exchange);
                if (cc) {
                    saved.add("uid", saved.get("courseId"));
                }
                return saved;
            }
            case "migrate": {
                // the legacy folder service holds nothing to move here: a started migration is finished (5) at once
                JsonObject last;
                synchronized (docs) {
                    last = docs.isEmpty() ? null : docs.get(docs.size() - 1);
                }
                JsonObject answer = new JsonObject();
                if ("state".equals(keyField)) {
                    answer.addProperty("state", last == null ? -1 : last.get("state").getAsInt());
                } else if ("available".equals(keyField)) {
                    answer.addProperty("result", last == null ? "确认迁移病历夹数据？" : "病历夹数据已迁移，确认再次迁移？");
                    answer.addProperty("allowMigrate", true);
                } else {
                    answer.addProperty("id", ids.incrementAndGet());
                    answer.addProperty("state", 5);
                    answer.addProperty("result", "迁移完成");
                    put(docs, answer, "id");
                }
                return answer;
            }
            case "types": {
                // the record types that the administrators define (by seed, no user) and the container's records hold; one with no value (all) always
                Set<String> held = new java.util.HashSet<>();
                List<JsonObject> records = store.computeIfAbsent(owner + "/record", c -> new ArrayList<>());
                synchronized (records) {
                    for (JsonObject r : records) {
                        if (r.has(keyField) && r.has("containerId") && r.get("containerId").getAsString().equals(params.get("containerId"))) {
                            held.add(r.get(keyField).getAsString());
                        }
                    }
                }
                JsonArray types = new JsonArray();
                List<JsonObject> defined = store.computeIfAbsent("-/" + collection, c -> new ArrayList<>());
                synchronized (defined) {
                    for (JsonObject t : defined) {
                        String value = t.has("value") ? t.get("value").getAsString() : "";
                        if (value.isEmpty() || held.contains(value)) {
                            types.add(t);
                        }
                    }
                }
                return types;
            }
            case "reorder": { // the whole list posted in its new order: each doc takes its place (orderNum), and the listing (newest first) follows it
                List<JsonObject> moved = new ArrayList<>();
                JsonArray order = body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
                synchronized (docs) {
                    for (int i = 0; i < order.size(); i++) {
                        String id = order.get(i).getAsJsonObject().get(keyField).getAsString();
                        for (JsonObject d : docs) {
                            if (d.has(keyField) && d.get(keyField).getAsString().equals(id)) {
                                d.addProperty("orderNum", i);
                                moved.add(d);
                            }
                        }
                    }
                    docs.removeAll(moved);
                    Collections.reverse(moved);
                    docs.addAll(moved);
                }
                return JsonNull.INSTANCE;
            }
            case "notices": {
                // folders: each message tag that the administrators define (by seed, no user) with the user's unread count and
                // newest notice; unread: the notices not read (priority=high: those of a priority above 0); read: marks one read
                JsonArray answer = new JsonArray();
                synchronized (docs) {
                    if ("read".equals(keyField)) {
                        docs.stream().filter(d -> d.get("id").getAsString().equals(params.get("messageId"))).forEach(d -> d.addProperty("read", true));
                        return new JsonObject();
                    }
                    if ("unread".equals(keyField)) { // newest first
                        for (int i = docs.size() - 1; i >= 0; i--) {
                            JsonObject d = docs.get(i);
                            if (!(d.has("read") && d.get("read").getAsBoolean())
                                    && (!"high".equals(params.get("priority")) || d.has("priority") && d.get("priority").getAsInt() > 0)) {
                                answer.add(d);
                            }
                        }
                        return answer;
                    }
                    for (JsonObject tag : store.computeIfAbsent("-/noticeFolder", c -> new ArrayList<>())) {
                        JsonObject folder = tag.deepCopy();
                        int unread = 0;
                        for (JsonObject d : docs) {
                            if (d.get("tagId").getAsString().equals(tag.get("tagId").getAsString())) {
                                unread += d.has("read") && d.get("read").getAsBoolean() ? 0 : 1;
                                folder.add("lastContent", d.has("content") ? d.get("content") : d.get("title"));
                                folder.add("lastTime", d.get("createTime"));
                            }
                        }
                        folder.addProperty("unreadCount", unread);
                        answer.add(folder);
                    }
                }
                return answer;
            }
            case "cooperate": { // a patient shared with teams (cooperatorIds), or one cooperator of it removed (cooperatorId)
                synchronized (docs) {
                    docs.removeIf(d -> "remove".equals(keyField) && matches(d, params));
                    for (JsonElement id : in.has("cooperatorIds") ? in.getAsJsonArray("cooperatorIds") : new JsonArray()) {
                        Map<String, String> one = new HashMap<>();
                        one.put("patientId", params.get("patientId"));
                        one.put("type", params.get("type"));
                        one.put("cooperatorId", id.getAsString());
                        if (matching(docs, one).isEmpty()) {
                            docs.add(gson.toJsonTree(one).getAsJsonObject());
                        }
                    }
                }
                return JsonNull.INSTANCE;
            }
            case "teams": { // the doctor's teams (those he is a member of): a project's, a team's sub-teams, or for a patient those shared with it (cooperative)
                Set<String> shared = new LinkedHashSet<>();
                if (params.containsKey("patientId")) {
                    Map<String, String> of = new HashMap<>();
                    of.put("patientId", params.get("patientId"));
                    of.put("type", "GROUP");
                    matching(store.computeIfAbsent("-/cooperative", c -> new ArrayList<>()), of)
                            .forEach(d -> shared.add(d.get("cooperatorId").getAsString()));
                }
                String project = params.get("projectId");
                JsonArray teams = new JsonArray();
                List<JsonObject> kept = store.computeIfAbsent("-/" + collection, c -> new ArrayList<>());
                synchronized (kept) {
                    for (JsonObject d : kept) {
                        String id = d.get("id").getAsString();
                        JsonObject member = member(members(kept, id), owner);
                        if (member == null) {
                            continue;
                        }
                        String parent = d.has("parentId") ? d.get("parentId").getAsString() : null;
                        boolean listed = "children".equals(keyField) ? String.valueOf(params.get("groupId")).equals(parent)
                                : "cooperative".equals(keyField) ? shared.contains(id)
                                : (project == null || project.isEmpty() || d.has("projectId") && d.get("projectId").getAsString().equals(project))
                                && !("project".equals(keyField) && parent != null);
                        if (listed) {
                            JsonObject team = d.deepCopy();
                            team.remove("members");
                            team.addProperty("memberCount", d.has("members") ? d.getAsJsonArray("members").size() : 0);
                            team.addProperty("cooperative", shared.contains(id));
                            team.addProperty("aclCode", member.has("aclCode") ? member.get("aclCode").getAsInt() : 0);
                            boolean creator = member.has("isCreator") && member.get("isCreator").getAsBoolean();
                            team.addProperty("groupRole", creator ? 1 : 0);
                            team.addProperty("creator", creator);
                            teams.add(team);
                        }
                    }
                }
                return teams;
            }
            case "team": { // a team's patients, whoever keeps them: those made in it (its groupId) and those shared with it (a GROUP link), paged as page
                String team = params.get("groupId");
                Map<String, String> of = new HashMap<>();
                of.put("cooperatorId", team);
                of.put("type", "GROUP");
                Set<String> shared = new java.util.HashSet<>();
                matching(store.computeIfAbsent("-/cooperative", c -> new ArrayList<>()), of).forEach(d -> shared.add(d.get("patientId").getAsString()));
                List<JsonObject> patients = new ArrayList<>();
                for (Map.Entry<String, List<JsonObject>> kept : store.entrySet()) {
                    if (kept.getKey().endsWith("/" + collection)) {
                        synchronized (kept.getValue()) {
                            kept.getValue().stream().filter(d -> d.has("groupId") && d.get("groupId").getAsString().equals(team)
                                    || d.has("id") && shared.contains(d.get("id").getAsString())).forEach(patients::add);
                        }
                    }
                }
                patients.sort(java.util.Comparator.comparingLong(d -> d.get("createTime").getAsLong()));
                Map<String, String> asked = new HashMap<>(params);
                asked.remove("groupId");
                JsonObject answer = new JsonObject();
                answer.add("list", page(patients, asked));
                answer.addProperty("count", matching(patients, asked).size());
                return answer;
            }
            case "members": { // a team's members, or (other) those but the doctor
                JsonArray members = new JsonArray();
                for (JsonElement m : members(store.computeIfAbsent("-/" + collection, c -> new ArrayList<>()), params.get("groupId"))) {
                    if (!"other".equals(keyField) || !m.getAsJsonObject().get("id").getAsString().equals(owner)) {
                        members.add(m);
                    }
                }
                return members;
            }
            case "member": { // the team's creator removes members or sets a member's permission bits (aclCode)
                List<JsonObject> kept = store.computeIfAbsent("-/" + collection, c -> new ArrayList<>());
                JsonArray members = members(kept, params.get("groupId"));
                boolean creator = false;
                for (JsonElement m : members) {
                    JsonObject member = m.getAsJsonObject();
                    creator |= member.get("id").getAsString().equals(owner) && member.has("isCreator") && member.get("isCreator").getAsBoolean();
                }
                if (!creator) {
                    return "只有团队创建者可以管理成员";
                }
                Set<String> chosen = new LinkedHashSet<>();
                chosen.add(String.valueOf(params.get("memberId")));
                (in.has("memberIds") ? in.getAsJsonArray("memberIds") : new JsonArray()).forEach(id -> chosen.add(id.getAsString()));
                int changed = 0;
                synchronized (kept) {
                    for (java.util.Iterator<JsonElement> it = members.iterator(); it.hasNext(); ) {
                        JsonObject member = it.next().getAsJsonObject();
                        if (chosen.contains(member.get("id").getAsString())) {
                            changed++;
                            if ("remove".equals(keyField)) {
                                it.remove();
                            } else {
                                member.addProperty("aclCode", parse(params.get("permission"), 0));
                            }
                        }
                    }
                }
                return "remove".equals(keyField) ? new JsonObject() : new JsonPrimitive(changed);
            }
            case "referral": { // check: a referral passes while the chat's inquiry, taken by a team, is in this doctor's hands; else hand it to another member
                JsonObject inquiry = null;
                for (JsonObject d : matching(store.computeIfAbsent("-/" + collection, c -> new ArrayList<>()), Collections.singletonMap("followupMessageKey", String.valueOf(params.get("followupMessageKey"))))) {
                    inquiry = d;
                }
                JsonObject acceptor = inquiry == null || !inquiry.has("issueAcceptor") ? new JsonObject() : inquiry.getAsJsonObject("issueAcceptor");
                boolean open = inquiry != null && "PROCESSING".equals(inquiry.get("status").getAsString())
                        && acceptor.has("acceptorType") && "GROUP".equals(acceptor.get("acceptorType").getAsString())
                        && inquiry.getAsJsonObject("currentProcessor").get("id").getAsString().equals(owner);
                if ("check".equals(keyField)) {
                    JsonObject check = new JsonObject();
                    check.addProperty("passed", open);
                    check.addProperty("type", "INQUIRY");
                    check.addProperty("toast", open ? "" : "仅可转诊您正在处理的团队问诊");
                    return check;
                }
                if (!open) {
                    return "仅可转诊您正在处理的团队问诊";
                }
                for (JsonElement m : members(store.computeIfAbsent("-/team", c -> new ArrayList<>()), acceptor.get("id").getAsString())) {
                    if (m.getAsJsonObject().get("id").getAsString().equals(params.get("assigneeId"))) {
                        JsonObject processor = new JsonObject();
                        processor.add("id", m.getAsJsonObject().get("id"));
                        processor.add("name", m.getAsJsonObject().get("name"));
                        inquiry.add("currentProcessor", processor);
                        act("save", owner, "referral", null, params, in, exchange);
                        return new JsonObject();
                    }
                }
                return "该医生不在问诊的团队中";
            }
            case "sub": { // the departments under the request's parent (0: the first level), each with its number of sub-departments
                JsonArray list = new JsonArray();
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.has(keyField) && d.get(keyField).getAsString().equals(params.get(keyField))) {
                            JsonObject item = d.deepCopy();
                            item.addProperty("totalLeaves", docs.stream().filter(c -> c.has(keyField)
                                    && c.get(keyField).getAsString().equals(d.get("id").getAsString())).count());
                            list.add(item);
                        }
                    }
                }
                return list;
            }
            case "flows": { // the project's flow definitions (kept by administrators: seed), with the patient they are for
                JsonArray found = page(docs, params);
                JsonObject flows = found.size() > 0 ? found.get(0).getAsJsonObject().deepCopy() : new JsonObject();
                flows.add("patient", orderPatient(owner, params.get("patientId")));
                return flows;
            }
            case "order": { // a started flow: the definition's status, agreement and phases for the patient, and its record in the patient's journey
                Map<String, String> project = new HashMap<>();
                project.put("projectId", params.get("projectId"));
                project.put("_path", "projectId");
                JsonObject summary = null;
                for (JsonElement definition : page(store.computeIfAbsent(owner + "/flowDefinition", c -> new ArrayList<>()), project)) {
                    for (JsonElement flow : definition.getAsJsonObject().getAsJsonArray("flowSummaries")) {
                        if (summary == null && flow.getAsJsonObject().get("key").getAsString().equals(params.get("flowKey"))) {
                            summary = flow.getAsJsonObject().deepCopy();
                        }
                    }
                }
                if (summary == null) {
                    return "no such flow";
                }
                long id = ids.incrementAndGet();
                JsonObject order = new JsonObject();
                order.addProperty("id", id);
                order.addProperty("flowNo", String.valueOf(id));
                for (String field : new String[]{"projectId", "flowKey", "patientId"}) {
                    order.addProperty(field, params.get(field));
                }
                order.add("inputs", in);
                for (String field : new String[]{"status", "agreement", "phases"}) {
                    if (summary.has(field)) {
                        order.add(field, summary.get(field));
                    }
                }
                JsonObject patient = orderPatient(owner, params.get("patientId"));
                patient.addProperty("orderTime", System.currentTimeMillis());
                order.add("patient", patient);
                put(docs, order, "id");
                JsonObject record = new JsonObject();
                String uid = String.valueOf(id); // the order's number (flowNo), which its card shows
                record.addProperty("recordUid", uid);
                record.addProperty("dataUid", uid);
                record.addProperty("containerId", params.get("patientId"));
                record.addProperty("templateType", "SERVICE_ORDER");
                record.addProperty("createdTimestamp", System.currentTimeMillis());
                record.addProperty("updatedTimestamp", System.currentTimeMillis());
                JsonObject recordSummary = new JsonObject();
                recordSummary.addProperty("uflowId", String.valueOf(id));
                recordSummary.add("title", summary.get("name"));
                if (summary.has("status")) {
                    recordSummary.add("status", summary.getAsJsonObject("status").get("text"));
                    recordSummary.add("statusColor", summary.getAsJsonObject("status").get("color"));
                }
                record.add("summary", recordSummary);
                put(store.computeIfAbsent(owner + "/record", c -> new ArrayList<>()), record, "recordUid");
                return JsonNull.INSTANCE;
            }
            case "phase": { // opens a phase of a started flow that waits to be opened: it shows expanded from now on
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.get("id").getAsString().equals(params.get("flowId")) && d.has("phases")) {
                            for (JsonElement phase : d.getAsJsonArray("phases")) {
                                JsonObject p = phase.getAsJsonObject();
                                if (p.has("phaseKey") && p.get("phaseKey").getAsString().equals(params.get("phaseKey"))) {
                                    if (!"to_open".equals(p.has("actionClass") ? p.get("actionClass").getAsString() : null)) {
                                        return "未到开启阶段";
                                    }
                                    p.addProperty("actionClass", "expanded");
                                    p.addProperty("lastUpdateTime", System.currentTimeMillis());
                                    return new JsonPrimitive(params.get("phaseKey"));
                                }
                            }
                        }
                    }
                }
                return "not found";
            }
            case "courseware":
                return courseware(keyField, owner, docs, in, params, exchange);
            case "excel":
                return excel(owner, collection, params, in, exchange);
            case "message":
                return message(docs, in, params, exchange.getRequestMethod().equals("POST"), owner);
            case "apply": { // a store article (the user's or the administrators' catalogue, key field's collection) joins the user's library
                List<JsonObject> articles = new ArrayList<>(matching(store.computeIfAbsent("-/" + keyField, c -> new ArrayList<>()), new HashMap<>()));
                articles.addAll(matching(store.computeIfAbsent(owner + "/" + keyField, c -> new ArrayList<>()), new HashMap<>()));
                for (JsonObject article : articles) {
                    if (article.get("id").getAsString().equals(params.get("resourceId"))) {
                        JsonObject mine = article.deepCopy();
                        mine.addProperty("status", 1);
                        return put(docs, mine, "id");
                    }
                }
                return "该资讯不存在";
            }
            case "plans": { // the follow-up plans, each with the count of the patients linked to it (the key field's collection)
                JsonArray plans = new JsonArray();
                List<JsonObject> links = store.computeIfAbsent(owner + "/" + keyField, c -> new ArrayList<>());
                for (JsonElement p : page(docs, params)) {
                    JsonObject plan = p.getAsJsonObject().deepCopy();
                    plan.addProperty("patientsCount", String.valueOf(matching(links,
                            Collections.singletonMap("solutionUID", plan.has("solutionUID") ? plan.get("solutionUID").getAsString() : "-")).size()));
                    plans.add(plan);
                }
                return plans;
            }
            case "templates": { // the user's free quota (seeded; else 0: unpaid) with the administrators' templates (seed "-/" + key field)
                JsonArray quota = page(docs, params);
                JsonObject answer = quota.size() > 0 ? quota.get(0).getAsJsonObject().deepCopy() : new JsonObject();
                for (String count : new String[]{"counts", "allCounts"}) {
                    if (!answer.has(count)) {
                        answer.addProperty(count, 0);
                    }
                }
                if (!answer.has("communication")) {
                    answer.addProperty("communication", "");
                }
                answer.add("smsTemplates", page(store.computeIfAbsent("-/" + keyField, c -> new ArrayList<>()), params));
                return answer;
            }
            case "unread": { // the patients' messages not read yet, in the chats of the project's patients (the key field's collection)
                Set<String> chats = new java.util.HashSet<>();
                Map<String, String> project = new HashMap<>();
                project.put("projectId", String.valueOf(params.getOrDefault("projectId", "")));
                project.put("_path", "projectId");
                matching(store.computeIfAbsent(owner + "/" + keyField, c -> new ArrayList<>()), project)
                        .forEach(d -> chats.add(String.valueOf(d.get("followupMessageKey"))));
                chats.remove("null");
                int unread = 0;
                for (JsonObject d : matching(docs, new HashMap<>())) {
                    unread += chats.contains(String.valueOf(d.get("followupMessageKey"))) && unreadFromPatient(d) ? 1 : 0;
                }
                JsonObject count = new JsonObject();
                count.addProperty("msgCount", unread);
                count.addProperty("queryTime", System.currentTimeMillis());
                return count;
            }
            case "read": { // the chat's messages up to the one read are read
                for (JsonObject d : matching(docs, Collections.singletonMap("followupMessageKey", String.valueOf(params.get("followupMessageKey"))))) {
                    if (d.has("followupMessageKey") && d.get("id").getAsLong() <= parse(params.get("messageId"), 0)) {
                        d.addProperty("read", true);
                    }
                }
                return new JsonObject();
            }
            case "certstatus": { // a project's entry requirements (configItems) against the user's certification: none passes uncertified
                boolean certified = "VALID".equals(session(exchange, params).getAsJsonObject("user").get("auditStatus").getAsString());
                JsonArray list = new JsonArray();
                for (String item : params.getOrDefault("configItems", "").split(",")) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("title", item);
                    bean.addProperty("desc", "");
                    bean.addProperty("url", "");
                    JsonObject status = new JsonObject();
                    status.addProperty("title", certified ? "已认证" : "未认证");
                    status.addProperty("enable", !certified);
                    bean.add("configStatus", status);
                    list.add(bean);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("isPass", certified);
                answer.add("list", list);
                return answer;
            }
            case "byname": { // the patients by the initial of their name (pinyin for Chinese), A-Z, then "#"; each with its quickIndex
                List<JsonObject> sorted = new ArrayList<>();
                for (JsonObject d : matching(docs, new HashMap<>())) {
                    JsonObject p = d.deepCopy();
                    String name = d.has("name") ? d.get("name").getAsString().trim() : "";
                    String[] pinyin = name.isEmpty() ? null : net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
                    char initial = Character.toUpperCase(pinyin != null ? pinyin[0].charAt(0) : name.isEmpty() ? '#' : name.charAt(0));
                    p.addProperty("quickIndex", initial >= 'A' && initial <= 'Z' ? String.valueOf(initial) : "#");
                    sorted.add(p);
                }
                sorted.sort((x, y) -> (x.get("quickIndex").getAsString().replace('#', '~') + x.get("name"))
                        .compareTo(y.get("quickIndex").getAsString().replace('#', '~') + y.get("name")));
                Map<String, String> paging = new HashMap<>(params);
                paging.put("sort", "asc");
                return page(sorted, paging);
            }
            case "months": { // the patients per month of creation, newest first: [{month, count}]
                Map<String, Integer> months = new java.util.TreeMap<>(Collections.reverseOrder());
                for (JsonObject d : matching(docs, new HashMap<>())) {
                    months.merge(new SimpleDateFormat("yyyy-MM").format(new Date(d.get("createTime").getAsLong())), 1, Integer::sum);
                }
                JsonArray list = new JsonArray();
                months.forEach((month, n) -> {
                    JsonObject m = new JsonObject();
                    m.addProperty("month", month);
                    m.addProperty("count", n);
                    list.add(m);
                });
                return list;
            }
            case "statuses": { // POST {name} adds a patient status (numbered from 1); PUT {patientStatus: [{status, name, order}]} renames and
                // reorders them; DELETE drops the path's status; GET lists them in their order with their patients' count, or (/count) {count: their sum}
                List<JsonObject> statuses = store.computeIfAbsent(owner + "/" + keyField, c -> new ArrayList<>());
                if (exchange.getRequestMethod().equals("POST")) {
                    in.addProperty("status", statuses.size() + 1);
                    in.addProperty("order", statuses.size());
                    in.addProperty("id", statuses.size() + 1);
                    return put(statuses, in, "status");
                }
                if (exchange.getRequestMethod().equals("PUT")) {
                    for (JsonElement s : in.getAsJsonArray("patientStatus")) {
                        String status = s.getAsJsonObject().get("status").getAsString();
                        if (statuses.stream().anyMatch(kept -> kept.get("status").getAsString().equals(status))) {
                            put(statuses, s.getAsJsonObject(), "status");
                        }
                    }
                    return new JsonObject();
                }
                if (exchange.getRequestMethod().equals("DELETE")) {
                    synchronized (statuses) {
                        statuses.removeIf(s -> s.get("status").getAsString().equals(params.get("status")));
                    }
                    return new JsonObject();
                }
                List<JsonObject> ordered = matching(statuses, new HashMap<>());
                ordered.sort(java.util.Comparator.comparingInt(s -> s.get("order").getAsInt()));
                JsonArray list = new JsonArray();
                int holding = 0;
                for (JsonObject s : ordered) {
                    Map<String, String> of = new HashMap<>();
                    of.put(keyField, s.get("status").getAsString());
                    of.put("_path", keyField);
                    JsonObject counted = s.deepCopy();
                    counted.addProperty("count", matching(docs, of).size());
                    holding += counted.get("count").getAsInt();
                    list.add(counted);
                }
                if (exchange.getRequestURI().getPath().endsWith("/count")) { // the patients holding a status, as the list sums them
                    JsonObject count = new JsonObject();
                    count.addProperty("count", holding);
                    return count;
                }
                return list;
            }
            case "bytag": { // the tags of the patients [{keyword, count}]; with tagNames ("a,b"), {total, data} of the medical records
                // (MEDICAL_RECORD content records) of the patients holding them all, each with the patient and the record's uid
                // (its summary's), dataUid and recordUid
                if (!params.containsKey("_tagNames")) {
                    JsonArray list = new JsonArray();
                    for (JsonElement t : (JsonArray) act("tags", owner, collection, null, params, body, exchange)) {
                        Map<String, String> of = new HashMap<>();
                        of.put("tags", t.getAsString());
                        JsonObject keyword = new JsonObject();
                        keyword.add("keyword", t);
                        keyword.addProperty("count", matching(docs, of).size());
                        list.add(keyword);
                    }
                    return list;
                }
                List<JsonObject> tagged = new ArrayList<>();
                for (JsonObject d : matching(docs, new HashMap<>())) {
                    boolean all = d.has("tags") && d.get("tags").isJsonArray();
                    for (String t : params.get("_tagNames").split(",")) {
                        all &= all && d.getAsJsonArray("tags").contains(new JsonPrimitive(t));
                    }
                    for (JsonObject r : all ? medicalRecords(owner, d) : new ArrayList<JsonObject>()) {
                        JsonObject p = d.deepCopy();
                        p.add("patientName", d.get("name"));
                        p.add("patientId", d.get("id"));
                        p.add("medicalRecordUid", r.get("summary").isJsonObject() ? r.getAsJsonObject("summary").get("uid") : null);
                        p.add("contentUid", r.get("dataUid"));
                        p.add("recordUid", r.get("recordUid"));
                        tagged.add(p);
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("total", tagged.size());
                result.add("data", page(tagged, params));
                return result;
            }
            default:
                return JsonNull.INSTANCE;
        }
    }

    /**
     * Sign-in: the first sign-in of a mobile number makes its account with that password and a profile (the
     * mobile as name, a hospital, and any other fields of the first sign-in's body, e.g. name); later ones must
     * give the same password. Answers {userId, userToken, sessionKey, user}.
     */
    private Object login(JsonObject in) {
        String mobile = in.has("mobile") ? in.get("mobile").getAsString() : "";
        String password = in.has("password") ? in.get("password").getAsString() : "";
        if (mobile.isEmpty() || password.isEmpty()) {
            return "mobile and password are required";
        }
        JsonObject account = accounts.computeIfAbsent(mobile, m -> {
            JsonObject made = new JsonObject();
            long userId = ids.incrementAndGet();
            made.addProperty("userId", userId);
            made.addProperty("password", password);
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("userId", userId);
            user.addProperty("mobile", m);
            user.addProperty("name", m);
            user.addProperty("auditStatus", "INVALID"); // not certified: no identity audit is passed here
            JsonObject hospital = new JsonObject();
            hospital.addProperty("name", "Local hospital");
            user.add("hospital", hospital);
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (!e.getKey().equals("password")) {
                    user.add(e.getKey(), e.getValue());
                }
            }
            made.add("user", user);
            return made;
        });
        if (!account.get("password").getAsString().equals(password)) {
            return "wrong mobile or password";
        }
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.add("userId", account.get("userId"));
        session.addProperty("userToken", token);
        session.addProperty("sessionKey", token);
        session.add("user", account.get("user"));
        sessions.put(token, session);
        return session;
    }

    /** The medical records (MEDICAL_RECORD content records) of a patient of the user's. */
    private List<JsonObject> medicalRecords(String owner, JsonObject patient) {
        Map<String, String> of = new HashMap<>();
        of.put("containerId", patient.get("id").getAsString());
        of.put("templateType", "MEDICAL_RECORD");
        of.put("_path", "containerId,templateType");
        return matching(store.computeIfAbsent(owner + "/record", c -> new ArrayList<>()), of);
    }

    /**
     * A patient record from a content body (TextContent, PictureContent, CaseNoteRecord, ...): keyed by the
     * path's recordUid or the body's uid, typed by the route or by the body's templateId ("native-text" → TEXT),
     * with the summary the record list reads.
     */
    private JsonObject record(JsonObject in, Map<String, String> params, String templateType) {
        JsonObject doc = in.deepCopy();
        String uid = params.containsKey("recordUid") ? params.get("recordUid")
                : in.has("uid") ? in.get("uid").getAsString() : UUID.randomUUID().toString();
        doc.addProperty("recordUid", uid);
        doc.addProperty("dataUid", uid);
        if (!doc.has("uid")) {
            doc.addProperty("uid", uid);
        }
        if (templateType == null) {
            String templateId = in.has("templateId") ? in.get("templateId").getAsString() : "native-text";
            templateType = templateId.replace("native-", "").replace('-', '_').toUpperCase();
        }
        doc.addProperty("templateType", templateType);
        long now = System.currentTimeMillis();
        doc.addProperty("createdTimestamp", in.has("createdDatetime") && in.get("createdDatetime").getAsLong() > 0
                ? in.get("createdDatetime").getAsLong() : now);
        doc.addProperty("updatedTimestamp", now);
        JsonElement value = in.get("contentValue");
        if (value == null || value.isJsonNull() || value.isJsonPrimitive()) {
            doc.add("summary", value == null ? JsonNull.INSTANCE : value);
        } else {
            JsonObject summary = value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
            if (value.isJsonArray()) {
                summary.addProperty("count", value.getAsJsonArray().size());
                summary.add("images", value);
            }
            if (in.has("title")) {
                summary.add("title", in.get("title"));
            }
            doc.add("summary", summary);
        }
        return doc;
    }

    /**
     * A course record of sent SMS (FOLLOWUP_SMS_RECORD), calls (FOLLOWUP_CALL_RECORD) or chat messages (COMMUNICATION_CONTENT): its
     * summary's title, and a preview of each stored SMS, call or message that its value names (their recordUids).
     */
    private void preview(String owner, JsonObject doc, JsonObject me) {
        JsonObject summary = doc.getAsJsonObject("summary");
        boolean sms = doc.get("templateType").getAsString().equals("FOLLOWUP_SMS_RECORD");
        boolean call = doc.get("templateType").getAsString().equals("FOLLOWUP_CALL_RECORD");
        summary.addProperty("title", sms ? "短信随访记录" : call ? "电话随访记录" : "沟通记录");
        List<JsonObject> held = matching(store.computeIfAbsent(owner + (sms ? "/sms" : call ? "/call" : "/message"), c -> new ArrayList<>()), new HashMap<>());
        JsonArray preView = new JsonArray();
        for (JsonElement uid : summary.getAsJsonArray("value")) {
            for (JsonObject d : held) {
                if (!d.has("recordUid") || !d.get("recordUid").getAsString().equals(uid.getAsString())) {
                    continue;
                }
                JsonObject one = new JsonObject();
                if (sms) {
                    one.add("smsTemplateContent", d.get("smsTemplateContent"));
                    one.add("smsParams", d.get("smsParams"));
                } else if (call) { // its title and duration, as the call list shows them
                    one.addProperty("content", (d.has("title") ? d.get("title").getAsString() : "") + (d.has("duration") ? " " + d.get("duration").getAsString() : ""));
                } else { // its author's name (the user's for his own) and its text
                    JsonObject author = d.getAsJsonObject("author");
                    one.add("fullName", author.has("fullName") ? author.get("fullName") : "USER".equals(author.get("type").getAsString()) ? me.get("name") : JsonNull.INSTANCE);
                    JsonObject content = JsonParser.parseString(d.get("summary").getAsString()).getAsJsonObject();
                    one.add("description", content.has("content") ? content.get("content") : content.get("title"));
                }
                preView.add(one);
            }
        }
        summary.add("preView", preView);
    }

    /**
     * An education send task done: its message (a chat message) in the chat of each chosen patient (by followupMessageKeys,
     * or for project_all every patient of the project that the picker's filter lists), as the user sent it, and one message-centre notice of the result.
     */
    private void educationSent(String owner, JsonObject task, Map<String, String> params) {
        Set<String> keys = new LinkedHashSet<>();
        if ("project_all".equals(params.get("type"))) {
            Map<String, String> project = new HashMap<>(params); // the picker's filter (status, time range, tags), as its patient search takes it
            project.put("_path", "projectId");
            for (JsonObject patient : matching(store.computeIfAbsent(owner + "/patient", c -> new ArrayList<>()), project)) {
                boolean tagged = true;
                for (JsonElement tag : task.has("tags") ? task.getAsJsonArray("tags") : new JsonArray()) {
                    tagged &= patient.has("tags") && patient.get("tags").isJsonArray() && patient.getAsJsonArray("tags").contains(tag);
                }
                if (tagged && patient.has("followupMessageKey")) {
                    keys.add(patient.get("followupMessageKey").getAsString());
                }
            }
        } else if (task.has("followupMessageKeys")) {
            task.getAsJsonArray("followupMessageKeys").forEach(key -> keys.add(key.getAsString()));
        }
        JsonObject sent = task.getAsJsonObject("message");
        for (String key : keys) {
            JsonObject message = sent.deepCopy();
            message.addProperty("contentValue", sent.get("contentValue").toString()); // a chat message's content is its JSON text
            JsonObject in = new JsonObject();
            in.addProperty("followupMessageKey", key);
            in.add("message", message);
            message(store.computeIfAbsent(owner + "/message", c -> new ArrayList<>()), in, params, true, owner);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", ids.incrementAndGet());
        notice.addProperty("tagId", 0);
        notice.addProperty("title", "患者教育发送完成");
        notice.addProperty("content", "《" + sent.get("title").getAsString() + "》已发送给 " + keys.size() + " 位患者");
        notice.addProperty("priority", 0);
        put(store.computeIfAbsent(owner + "/notice", c -> new ArrayList<>()), notice, "id");
    }

    /** A patient's name as follow-up patients carry it (patientName), from the name the app saved. */
    private static JsonElement patientName(JsonObject patient) {
        return patient.has("patientName") ? patient.get("patientName") : patient.get("name");
    }

    /**
     * A group notification sent (content: the hex of the message's UTF-8 JSON): its text, each of its pictures and its education
     * link in the chat of each patient whose id patientGroupIds ("[4,7]") names, as the user sends each of them in one chat.
     */
    private void groupSent(String owner, Map<String, String> params) {
        String hex = params.get("content");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        JsonObject sent = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        Set<String> ids = new LinkedHashSet<>();
        JsonParser.parseString(params.get("patientGroupIds")).getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
        for (JsonObject patient : matching(store.computeIfAbsent(owner + "/patient", c -> new ArrayList<>()), new HashMap<>())) {
            if (patient.has("id") && ids.contains(patient.get("id").getAsString()) && patient.has("followupMessageKey")) {
                if (sent.has("content")) {
                    JsonObject text = new JsonObject();
                    text.add("content", sent.get("content"));
                    groupMessage(owner, patient, "native-text", text, params);
                }
                for (JsonElement image : sent.has("images") ? sent.getAsJsonArray("images") : new JsonArray()) {
                    JsonObject picture = new JsonObject();
                    picture.add("url", image);
                    groupMessage(owner, patient, "native-picture", picture, params);
                }
                if (sent.has("link") && sent.get("link").isJsonObject()) {
                    JsonObject link = sent.getAsJsonObject("link");
                    JsonObject education = new JsonObject();
                    education.add("title", link.get("title"));
                    education.add("url", link.get("url"));
                    education.addProperty("placeholder", "");
                    groupMessage(owner, patient, "native-patient-education", education, params);
                }
            }
        }
    }

    /** One part of a group notification in the patient's chat: a message of that template holding the value as its JSON text. */
    private void groupMessage(String owner, JsonObject patient, String templateId, JsonObject value, Map<String, String> params) {
        JsonObject message = new JsonObject();
        message.addProperty("templateId", templateId);
        if (value.has("title") && !value.get("title").isJsonNull()) {
            message.add("title", value.get("title"));
        }
        message.addProperty("contentValue", value.toString());
        JsonObject in = new JsonObject();
        in.add("followupMessageKey", patient.get("followupMessageKey"));
        in.add("message", message);
        message(store.computeIfAbsent(owner + "/message", c -> new ArrayList<>()), in, params, true, owner);
    }

    /** A chat message sent (POST) or the messages of a followupMessageKey after / before maxId (GET); with no maxId the newest, newest first. */
    private JsonElement message(List<JsonObject> docs, JsonObject in, Map<String, String> params, boolean send, String owner) {
        if (send) {
            JsonObject doc = in.has("message") && in.get("message").isJsonObject() ? in.getAsJsonObject("message").deepCopy() : in.deepCopy();
            if (in.has("followupMessageKey")) {
                doc.add("followupMessageKey", in.get("followupMessageKey"));
            }
            doc.addProperty("id", ids.incrementAndGet());
            doc.addProperty("createdTimestamp", System.currentTimeMillis());
            doc.addProperty("recordUid", UUID.randomUUID().toString()); // the message's own content record, which a communication record lists
            JsonObject author = new JsonObject();
            author.addProperty("id", parse(owner, 0));
            author.addProperty("type", "USER");
            doc.add("author", author);
            if (doc.has("contentValue") && !doc.has("summary")) {
                doc.add("summary", doc.get("contentValue"));
            }
            doc.addProperty("updatedTimestamp", System.currentTimeMillis());
            if (doc.has("msgType") && !doc.has("type")) {
                doc.add("type", doc.get("msgType"));
            }
            if (doc.has("content") && !doc.has("summary")) {
                doc.add("summary", doc.get("content"));
            }
            synchronized (docs) { // the chat's message before this one, by which the app places it
                long preId = 0;
                for (JsonObject d : docs) {
                    preId = String.valueOf(d.get("followupMessageKey")).equals(String.valueOf(doc.get("followupMessageKey"))) ? d.get("id").getAsLong() : preId;
                }
                doc.addProperty("preId", preId);
                put(docs, doc, "id");
            }
            JsonObject event = new JsonObject();
            event.addProperty("event", "message/upsert");
            event.add("data", doc);
            publish("/message/common/topic/" + owner, event);
            return doc;
        }
        long maxId = parse(params.get("maxId"), 0);
        boolean newer = "more".equals(params.get("op"));
        JsonArray list = new JsonArray();
        int size = (int) parse(params.get("pageSize"), 20);
        synchronized (docs) {
            List<JsonObject> ordered = new ArrayList<>(docs);
            if (maxId <= 0) {
                Collections.reverse(ordered);
            }
            for (JsonObject d : ordered) {
                long id = d.get("id").getAsLong();
                boolean inRange = maxId <= 0 || (newer ? id > maxId : id < maxId);
                if (inRange && list.size() < size && (!params.containsKey("followupMessageKey")
                        || params.get("followupMessageKey").equals(d.has("followupMessageKey") ? d.get("followupMessageKey").getAsString() : null))) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    /** An order's patient header: the stored patient's name, gender and age. */
    private JsonObject orderPatient(String owner, String patientId) {
        JsonObject header = new JsonObject();
        List<JsonObject> patients = store.computeIfAbsent(owner + "/patient", c -> new ArrayList<>());
        synchronized (patients) {
            for (JsonObject d : patients) {
                if (d.has("id") && d.get("id").getAsString().equals(patientId)) {
                    header.add("name", d.get("name"));
                    header.add("gender", d.get("gender"));
                    header.add("ageStr", d.get("age"));
                }
            }
        }
        return header;
    }

    /** Upload credentials for one file (fileName) or several (fileNames), on the QINIU channel of this server. */
    private JsonObject credential(JsonObject in) {
        JsonObject answer = new JsonObject();
        JsonObject channel = new JsonObject();
        channel.addProperty("channelType", "QINIU");
        channel.addProperty("token", UUID.randomUUID().toString());
        answer.add("channel", channel);
        String scene = in.has("scene") ? in.get("scene").getAsString() : "file";
        if (in.has("fileName")) {
            fileInfo(answer, scene, in.get("fileName").getAsString());
        }
        JsonArray infos = new JsonArray();
        if (in.has("fileNames")) {
            for (JsonElement name : in.getAsJsonArray("fileNames")) {
                JsonObject info = new JsonObject();
                fileInfo(info, scene, name.getAsString());
                infos.add(info);
            }
        }
        answer.add("fileInfo", infos);
        return answer;
    }

    private void fileInfo(JsonObject target, String scene, String fileName) {
        String path = scene + "/" + UUID.randomUUID() + "/" + fileName;
        target.addProperty("fileName", fileName);
        target.addProperty("filePath", path);
        target.addProperty("fileUrl", base("url.media_center") + "/files/" + path);
        target.addProperty("saveUrl", path);
    }

    /**
     * The media centre's file routes: the uploader's POST /qiniu/upload (multipart token, key, file) and
     * PUT /cos/{bucket}/{key}, GET /files/{key} and the redirect /oss/client/available_url_redirect?sourceUrl=
     * (also in the form "...available_url_redirect&url=..."), which answers 302 to the stored file.
     */
    private boolean files(String verb, String path, HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (verb.equals("POST") && path.equals("/qiniu/upload")) {
            byte[] bytes = readBytes(exchange);
            Map<String, byte[]> parts = multipart(exchange, bytes);
            files.put(new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8), parts.getOrDefault("file", new byte[0]));
            send(exchange, 200, "application/json", "{}");
            return true;
        }
        if (verb.equals("PUT") && path.startsWith("/cos/")) {
            String rest = path.substring("/cos/".length());
            files.put(rest.substring(rest.indexOf('/') + 1), readBytes(exchange));
            send(exchange, 200, "application/json", "{}");
            return true;
        }
        if (verb.equals("GET") && path.startsWith("/oss/client/available_url_redirect")) {
            String source = null;
            String tail = path.contains("&") ? path.substring(path.indexOf('&') + 1) : "";
            Map<String, String> q = query(rawQuery == null ? tail : rawQuery + "&" + tail);
            source = q.containsKey("sourceUrl") ? q.get("sourceUrl") : q.get("url");
            exchange.getResponseHeaders().set("Location", "/files/" + fileKey(source == null ? "" : source));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return true;
        }
        if (verb.equals("GET") && path.startsWith("/files/")) {
            String key = fileKey(path.substring("/files/".length()));
            byte[] bytes = files.get(key);
            if (bytes == null) {
                int slash = key.lastIndexOf('/') + 1;
                String name = key.substring(slash);
                if (name.startsWith("c_") || name.startsWith("b_")) {
                    bytes = files.get(key.substring(0, slash) + name.substring(2));
                }
            }
            String[] asked = key.split("/");
            if (bytes == null && asked.length == 3) { // a record's attachment, {userId}/{recordUid}/{name}: the upload that the synced record's affix of that name holds
                for (JsonObject record : matching(store.getOrDefault(asked[0] + "/medicalRecord", new ArrayList<>()), new HashMap<>())) {
                    for (JsonElement affix : record.has("affixs") ? record.getAsJsonArray("affixs") : new JsonArray()) {
                        String held = affix.getAsJsonObject().get("filePath").getAsString();
                        if (affix.getAsJsonObject().get("medicalRecordUID").getAsString().equals(asked[1]) && held.endsWith("/" + asked[2])) {
                            bytes = files.get(fileKey(held));
                        }
                    }
                }
            }
            if (bytes == null) {
                send(exchange, 404, "text/plain", "no file " + key);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            return true;
        }
        if (verb.equals("GET") && path.endsWith("/standard_resource.db")) {
            // the standard-disease dictionary, built from the entries held (seeded: data of no user), unchanged (304) since the client's copy
            List<JsonObject> entries = store.computeIfAbsent("-/diseaseStandard", c -> new ArrayList<>());
            long changed = 0;
            synchronized (entries) {
                for (JsonObject d : entries) {
                    changed = Math.max(changed, d.get("updateTime").getAsLong());
                }
            }
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
            http.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            String lastModified = http.format(new Date(changed / 1000 * 1000));
            if (lastModified.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                send(exchange, 304, "text/plain", "");
                return true;
            }
            byte[] db = sqlite("t_disease_standard", new String[]{"ICD10_CODE", "STANDARD_NAME"}, matching(entries, new HashMap<>()));
            exchange.getResponseHeaders().set("Last-Modified", lastModified);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, db.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(db);
            }
            return true;
        }
        return false;
    }

    /** A SQLite database file (written by the served sqlite-jdbc driver) holding one table of text columns. */
    static byte[] sqlite(String table, String[] columns, List<JsonObject> rows) throws IOException {
        java.io.File file = java.io.File.createTempFile("dictionary", ".db");
        try {
            Class.forName("org.sqlite.JDBC"); // the driver of the test class path, as this class's loader sees it
            try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:sqlite:" + file)) {
                db.createStatement().execute("CREATE TABLE " + table + "(" + String.join(" TEXT, ", columns) + " TEXT)");
                String[] marks = new String[columns.length];
                Arrays.fill(marks, "?");
                java.sql.PreparedStatement insert = db.prepareStatement("INSERT INTO " + table + " VALUES (" + String.join(", ", marks) + ")");
                for (JsonObject row : rows) {
                    for (int i = 0; i < columns.length; i++) {
                        insert.setString(i + 1, row.has(columns[i]) && !row.get(columns[i]).isJsonNull() ? row.get(columns[i]).getAsString() : null);
                    }
                    insert.executeUpdate();
                }
            }
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.sql.SQLException | ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    /** The stored key of a source: a path, or a URL of this server or another; query and leading "/" dropped. */
    private static String fileKey(String source) {
        String key = source;
        int scheme = key.indexOf("://");
        if (scheme >= 0) {
            int slash = key.indexOf('/', scheme + 3);
            key = slash < 0 ? "" : key.substring(slash + 1);
        }
        if (key.contains("?")) {
            key = key.substring(0, key.indexOf('?'));
        }
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return key.startsWith("files/") ? key.substring("files/".length()) : key;
    }

    /** A video upload to an address that the signature route issued: stored as vod/{videoId}, once per address, and kept with what the signature request named. */
    private void vod(String sign, HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange, readBytes(exchange));
        JsonObject named = videoSigns.remove(sign);
        if (named == null || !parts.containsKey("file")) {
            send(exchange, 200, "application/json", "{\"code\":1015,\"message\":\"signature invalid or no file\"}");
            return;
        }
        String videoId = "v" + ids.incrementAndGet();
        files.put("vod/" + videoId, parts.get("file"));
        String owner = named.remove("_owner").getAsString();
        String collection = named.remove("_collection").getAsString();
        if (!collection.isEmpty()) {
            named.addProperty("vid", videoId);
            put(store.computeIfAbsent(owner + "/" + collection, c -> new ArrayList<>()), named, "vid");
        }
        send(exchange, 200, "application/json", "{\"code\":0,\"message\":\"\",\"videoId\":\"" + videoId + "\"}");
    }

    /**
     * Courseware made from a template (kept by administrators: seed "courseTemplate") for chosen patients: the
     * template's slides, none empty (no document renderer here), made at once, so its transform task has succeeded;
     * made again for the same template and patients it replaces the earlier one. Modes: transform (BFF, answers the
     * task), generate (answers the course), task, detail, reorder (the slides posted, in their order), check (may it
     * be made, is it new), used (the asked patients already in one of the template), recordable (may the doctor record over one of
     * their courses: it has slides), list (the project's course lists).
     */
    private Object courseware(String mode, String owner, List<JsonObject> docs, JsonObject in, Map<String, String> params,
                              HttpExchange exchange) {
        String template = in.has("pptTemplateUid") ? in.get("pptTemplateUid").getAsString()
                : in.has("templatePptUid") ? in.get("templatePptUid").getAsString() : params.get("templatePptUid");
        Set<String> patients = new java.util.TreeSet<>(listed(in, exchange, "patientIds"));
        JsonObject same = null;
        JsonArray used = new JsonArray();
        synchronized (docs) {
            for (JsonObject d : docs) {
                if (d.get("templatePptUid").getAsString().equals(template)) {
                    Set<String> of = new java.util.TreeSet<>();
                    d.getAsJsonArray("patientIds").forEach(id -> of.add(id.getAsString()));
                    same = of.equals(patients) ? d : same;
                    of.stream().filter(patients::contains).forEach(id -> used.add(Long.parseLong(id)));
                }
            }
        }
        JsonObject answer = new JsonObject();
        switch (mode) {
            case "transform":
            case "generate": {
                JsonObject made = null;
                for (JsonElement t : page(store.computeIfAbsent(owner + "/courseTemplate", c -> new ArrayList<>()), new HashMap<>())) {
                    made = t.getAsJsonObject().get("pptUid").getAsString().equals(template) ? new JsonObject() : made;
                    if (made != null && !made.has("pptImages")) {
                        String name = in.has("coursewareName") ? in.get("coursewareName").getAsString() : in.get("pptName").getAsString();
                        String id = same != null ? same.get("pptUid").getAsString() : UUID.randomUUID().toString();
                        JsonArray images = new JsonArray();
                        for (JsonElement url : t.getAsJsonObject().getAsJsonArray("pptImages")) {
                            JsonObject image = new JsonObject();
                            image.add("url", url);
                            image.addProperty("emptySlide", false);
                            images.add(image);
                        }
                        for (String[] f : new String[][]{{"pptUid", id}, {"coursewareId", id}, {"pptName", name}, {"coursewareName", name},
                                {"projectUid", in.get("projectId").getAsString()}, {"templatePptUid", template}}) {
                            made.addProperty(f[0], f[1]);
                        }
                        made.add("patientIds", gson.toJsonTree(patients));
                        made.add("pptImages", t.getAsJsonObject().get("pptImages"));
                        made.add("images", images);
                        put(docs, made, "pptUid");
                    }
                }
                if (made == null) {
                    return "该 PPT 模板不存在";
                }
                answer.add("taskId", made.get("coursewareId"));
                answer.addProperty("version", 2);
                return mode.equals("generate") ? made : answer;
            }
            case "task":
            case "detail":
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.get("coursewareId").getAsString().equals(params.get(mode.equals("task") ? "taskId" : "coursewareId"))) {
                            answer.addProperty("status", "SUCCEED");
                            answer.add("coursewareId", d.get("coursewareId"));
                            return mode.equals("task") ? answer : d;
                        }
                    }
                }
                return "not found";
            case "reorder":
                synchronized (docs) {
                    for (JsonObject d : docs) {
                        if (d.get("pptUid").getAsString().equals(params.get("pptUid"))) {
                            JsonArray images = new JsonArray();
                            for (JsonElement url : in.getAsJsonArray("imgs")) {
                                d.getAsJsonArray("images").forEach(i -> {
                                    if (i.getAsJsonObject().get("url").equals(url) && !images.contains(i)) {
                                        images.add(i);
                                    }
                                });
                            }
                            d.add("images", images);
                            d.add("pptImages", in.get("imgs"));
                            return JsonNull.INSTANCE;
                        }
                    }
                }
                return "not found";
            case "check":
                answer.addProperty("canGenerateDoctorPpt", true);
                answer.addProperty("isNew", same == null);
                answer.addProperty("title", same == null ? "" : "这些患者已合成过该课件");
                answer.addProperty("description", same == null ? "" : "覆盖「" + same.get("pptName").getAsString() + "」？");
                return answer;
            case "used":
                answer.add("usedPatientIds", used);
                return answer;
            case "entry": { // the pptUids of the project's courses (preset, generated, uploaded) and the page of the uploaded videos
                JsonArray uids = new JsonArray();
                for (String list : new String[]{"coursePreset", "courseware", "courseUpload"}) {
                    matching(store.computeIfAbsent(owner + "/" + list, c -> new ArrayList<>()), Collections.singletonMap("projectUid", params.get("projectUid")))
                            .forEach(d -> uids.add(d.get("pptUid")));
                }
                answer.add("pptUidList", uids);
                answer.addProperty("uploadedVideoListUrl", base("url.www") + "/recording/uploaded-videos?projectUid=" + params.get("projectUid"));
                return answer;
            }
            case "recordable": // one of the doctor's courses (preset, generated or uploaded) may be recorded over once it has slides
                for (String list : new String[]{"coursePreset", "courseware", "courseUpload"}) {
                    for (JsonObject d : store.computeIfAbsent(owner + "/" + list, c -> new ArrayList<>())) {
                        if (d.get("pptUid").getAsString().equals(params.get("pptUid"))) {
                            boolean slides = d.has("pptImages") && d.getAsJsonArray("pptImages").size() > 0;
                            answer.addProperty("pptVideoCheck", slides);
                            answer.addProperty("reason", slides ? "" : "该课件没有可录制的页面");
                            return answer;
                        }
                    }
                }
                return "课件不存在";
            default: { // list
                Map<String, String> project = new HashMap<>();
                project.put("projectUid", params.get("projectUid"));
                int type = 0;
                String[][] lists = {{"coursePreset", "presetCourseList", "1"}, {"courseware", "generatedCourseList", "2"},
                        {"courseUpload", "uploadCourseList", "4"}, {"courseTemplate", "", "2"}};
                for (String[] l : lists) {
                    JsonArray found = page(store.computeIfAbsent(owner + "/" + l[0], c -> new ArrayList<>()), l[0].equals("courseware") ? params : project);
                    type |= found.size() > 0 ? Integer.parseInt(l[2]) : 0;
                    if (!l[1].isEmpty()) {
                        answer.add(l[1], found);
                    }
                }
                answer.addProperty("recordType", type);
                return answer;
            }
        }
    }

    /**
     * An Excel report asked for (template, project, patients, name): the request is kept, and a document under its name
     * joins the project's doc library; its file is a plain CSV of the chosen patients' names (no report renderer here).
     */
    private JsonObject excel(String owner, String collection, Map<String, String> params, JsonObject in, HttpExchange exchange) throws IOException {
        JsonObject report = (JsonObject) act("save", owner, collection, null, params, in, exchange);
        StringBuilder csv = new StringBuilder("name\n");
        for (JsonElement p : in.has("patients") ? in.getAsJsonArray("patients") : new JsonArray()) {
            csv.append(p.getAsJsonObject().has("name") ? p.getAsJsonObject().get("name").getAsString() : "").append('\n');
        }
        String path = "excel/" + report.get("id").getAsString() + ".csv";
        files.put(path, csv.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject doc = new JsonObject();
        doc.add("docId", report.get("id"));
        doc.add("docName", report.get("name"));
        doc.add("projectId", report.get("projectId"));
        doc.addProperty("collected", "false");
        doc.addProperty("suffix", "csv");
        doc.addProperty("docDescription", ""); // none is asked for
        doc.addProperty("link", base("url.media_center") + "/files/" + path);
        return put(store.computeIfAbsent(owner + "/doc", c -> new ArrayList<>()), doc, "docId");
    }

    /** The AI follow-up consult: a short event stream, then the stream closes. */
    private void consult(HttpExchange exchange) throws IOException {
        readBody(exchange);
        if (session(exchange, new HashMap<>()) == null) {
            send(exchange, 401, "text/plain", "data:session invalid");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (String part : new String[]{"The AI assistant ", "is not available ", "on this local server."}) {
                out.write(("data:" + part + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    /** A small page for the web views; the privacy page is unchanged (304) for a client that has it. */
    private void page(HttpExchange exchange, String path) throws IOException {
        if (exchange.getRequestHeaders().getFirst("If-Modified-Since") != null) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Last-Modified", "Thu, 01 Jan 2026 00:00:00 GMT");
        send(exchange, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + path
                + "</title></head><body><h1>" + path + "</h1><p>Local page.</p></body></html>");
    }

    /** A live course's or room's flow status {value, text, color, bgColor}. */
    private static JsonObject flow(int value, String text, String color) {
        JsonObject status = new JsonObject();
        status.addProperty("value", value);
        status.addProperty("text", text);
        status.addProperty("color", color);
        status.addProperty("bgColor", "#26" + color.substring(1));
        return status;
    }

    /**
     * Whose data answers a request that names a patient (followupMessageKey, containerId, patientId, or id of a patient): the
     * user's, unless another doctor keeps that patient and a team of which the user is a member holds it (made in it: its
     * groupId; shared with it: a GROUP link): then that doctor's.
     */
    private String keeper(String user, String collection, Map<String, String> params) {
        String field = params.containsKey("followupMessageKey") ? "followupMessageKey" : "id";
        String value = params.containsKey("followupMessageKey") ? params.get("followupMessageKey") : params.getOrDefault("containerId",
                params.getOrDefault("patientId", collection.equals("patient") ? params.get("id") : null));
        if (user.equals("-") || value == null || Arrays.asList("", "0", "NONE").contains(value)) { // no patient (those match all)
            return user;
        }
        Map<String, String> named = new HashMap<>();
        named.put(field, value);
        named.put("_path", field);
        List<JsonObject> teams = store.computeIfAbsent("-/team", c -> new ArrayList<>());
        String found = user;
        for (Map.Entry<String, List<JsonObject>> kept : store.entrySet()) {
            String doctor = kept.getKey().substring(0, kept.getKey().indexOf('/'));
            if (!kept.getKey().endsWith("/patient") || doctor.equals("-")) {
                continue;
            }
            for (JsonObject patient : matching(kept.getValue(), named)) {
                if (doctor.equals(user)) {
                    return user;
                }
                Map<String, String> link = new HashMap<>();
                link.put("patientId", patient.get("id").getAsString());
                link.put("type", "GROUP");
                Set<String> holders = new LinkedHashSet<>();
                matching(store.computeIfAbsent("-/cooperative", c -> new ArrayList<>()), link).forEach(d -> holders.add(d.get("cooperatorId").getAsString()));
                holders.add(patient.has("groupId") ? patient.get("groupId").getAsString() : "");
                if (holders.stream().anyMatch(team -> member(members(teams, team), user) != null)) {
                    found = doctor;
                }
            }
        }
        return found;
    }

    /** The members of the team with this id (the stored list itself), or an empty list. */
    private static JsonArray members(List<JsonObject> teams, String id) {
        synchronized (teams) {
            for (JsonObject d : teams) {
                if (d.get("id").getAsString().equals(id) && d.has("members")) {
                    return d.getAsJsonArray("members");
                }
            }
        }
        return new JsonArray();
    }

    /** The entry of this user in a team's members, or null when he is none of them. */
    private static JsonObject member(JsonArray members, String user) {
        for (JsonElement m : members) {
            if (m.getAsJsonObject().get("id").getAsString().equals(user)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stores doc, merged into the one with the same key when there is one; answers the stored doc. */
    private static JsonObject put(List<JsonObject> docs, JsonObject doc, String key) {
        long now = System.currentTimeMillis();
        synchronized (docs) {
            for (JsonObject d : docs) {
                if (d.has(key) && d.get(key).getAsString().equals(doc.get(key).getAsString())) {
                    for (Map.Entry<String, JsonElement> e : doc.entrySet()) {
                        d.add(e.getKey(), e.getValue());
                    }
                    d.addProperty("updateTime", now);
                    return d;
                }
            }
            if (doc.has("projectId") && !doc.has("folderId")) {
                doc.add("folderId", doc.get("projectId"));
            }
            doc.addProperty("createTime", now);
            doc.addProperty("updateTime", now);
            docs.add(doc);
        }
        return doc;
    }

    /** A patient's message (from his app) that the doctor has not read yet. */
    private static boolean unreadFromPatient(JsonObject message) {
        return !message.has("read") && message.has("author") && "PATIENT".equals(message.getAsJsonObject("author").get("type").getAsString());
    }

    /** Patients as the patient lists answer them: each with messageCount, his chat's messages unread (as the project's unread count counts them). */
    private JsonArray withMessageCount(String owner, JsonArray patients) {
        List<JsonObject> messages = matching(store.computeIfAbsent(owner + "/message", c -> new ArrayList<>()), new HashMap<>());
        JsonArray counted = new JsonArray();
        for (JsonElement p : patients) {
            JsonObject patient = p.getAsJsonObject().deepCopy();
            patient.addProperty("messageCount", messages.stream().filter(m -> patient.has("followupMessageKey")
                    && patient.get("followupMessageKey").equals(m.get("followupMessageKey")) && unreadFromPatient(m)).count());
            counted.add(patient);
        }
        return counted;
    }

    /** A patient search or count in a project holds its patients only (a patient without a projectId is the user's own, of no project). */
    private static void ofProject(String collection, Map<String, String> params) {
        if (collection.equals("patient") && !Arrays.asList(null, "", "0", "NONE").contains(params.get("projectId"))) {
            params.put("_path", params.get("_path") + ",projectId");
        }
    }

    /**
     * A doc opened for editing: the first opener holds its edit lock until he releases it (or saves the doc with it); another opener
     * meanwhile gets it without one, with the holder as its editor.
     */
    private JsonObject opened(JsonObject doc, String key, JsonElement name) {
        List<JsonObject> locks = store.computeIfAbsent("-/editLock", c -> new ArrayList<>());
        JsonObject opened = doc.deepCopy();
        opened.remove("editLockId");
        synchronized (locks) {
            JsonObject held = locks.stream().filter(l -> l.get("key").getAsString().equals(key)).findFirst().orElse(null);
            if (held == null) {
                held = new JsonObject();
                held.addProperty("key", key);
                held.addProperty("editLockId", UUID.randomUUID().toString());
                JsonObject editor = new JsonObject();
                editor.add("name", name);
                held.add("editor", editor);
                locks.add(held);
                opened.add("editLockId", held.get("editLockId"));
            }
            opened.add("editor", held.get("editor"));
        }
        return opened;
    }

    private void unlock(String editLockId) {
        List<JsonObject> locks = store.computeIfAbsent("-/editLock", c -> new ArrayList<>());
        synchronized (locks) {
            locks.removeIf(l -> l.get("editLockId").getAsString().equals(editLockId));
        }
    }

    /** The docs that match the request, newest first (oldest first with sort/orderRule "asc"), one page (all of them when no paging is asked). */
    private static JsonArray page(List<JsonObject> docs, Map<String, String> params) {
        List<JsonObject> matching = matching(docs, params);
        if (!"asc".equalsIgnoreCase(params.getOrDefault("sort", params.get("orderRule")))) {
            Collections.reverse(matching);
        }
        boolean paged = Arrays.asList("pageIndex", "from", "offset", "page").stream().anyMatch(params::containsKey);
        int size = (int) parse(params.getOrDefault("pageSize", params.get("size")), paged ? 20 : Integer.MAX_VALUE);
        // "from" is an item offset, except for the picture list (?templateType=picture), which pages from 0; "page" pages from 0
        long skip = params.containsKey("from") ? parse(params.get("from"), 0) * ("picture".equals(params.get("templateType")) ? size : 1)
                : params.containsKey("offset") ? parse(params.get("offset"), 0)
                : params.containsKey("page") ? parse(params.get("page"), 0) * size
                : Math.max(0, parse(params.get("pageIndex"), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = (int) skip; i < matching.size() && page.size() < size; i++) {
            page.add(matching.get(i));
        }
        return page;
    }

    private int total(String owner, String collection, Map<String, String> params) {
        return matching(store.computeIfAbsent(owner + "/" + collection, c -> new ArrayList<>()), params).size();
    }

    /**
     * The docs whose fields equal the request's named values that they hold (case aside; a list field must hold
     * the value), and that hold each named value of the path and the tags asked for; "0", "" and "NONE" match all (a projectId of "0" or "NONE": the docs without a project); name, patientName, keyword and key look for a part of the doc's name (a drug's: its proprietary or popular name); startTimestamp and
     * endTimestamp bound startTime; with a timeType, startTime and endTime bound createTime (CREATE_TIME) or updateTime.
     */
    private static List<JsonObject> matching(List<JsonObject> docs, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (docs) {
            for (JsonObject d : docs) {
                if (matches(d, params)) {
                    found.add(d);
                }
            }
        }
        return found;
    }

    private static boolean matches(JsonObject doc, Map<String, String> params) {
        List<String> path = Arrays.asList(params.getOrDefault("_path", "").split(","));
        for (Map.Entry<String, String> p : params.entrySet()) {
            String key = p.getKey();
            String value = p.getValue();
            if (key.equals("projectId") && ("0".equals(value) || "NONE".equals(value))) { // no project: docs without one
                if (doc.has(key) && doc.get(key).isJsonPrimitive() && !doc.get(key).getAsString().isEmpty()) {
                    return false;
                }
                continue;
            }
            if (value == null || value.isEmpty() || value.equals("0") || value.equals("NONE") || key.startsWith("_")
                    || Arrays.asList("pageIndex", "pageSize", "from", "size", "offset", "sort", "orderField", "orderRule",
                    "transform", "sessionKey").contains(key)) {
                continue;
            }
            if (Arrays.asList("name", "patientName", "keyword", "key").contains(key)) {
                String name = "";
                for (String field : new String[]{"name", "proprietaryName", "popularName"}) {
                    name += doc.has(field) && !doc.get(field).isJsonNull() ? doc.get(field).getAsString() + "\n" : "";
                }
                if (!name.toLowerCase().contains(value.toLowerCase())) {
                    return false;
                }
                continue;
            }
            if (doc.has("startTime") && (key.equals("startTimestamp") || key.equals("endTimestamp"))) {
                long time = doc.get("startTime").getAsLong();
                if (key.equals("startTimestamp") ? time < parse(value, 0) : time > parse(value, Long.MAX_VALUE)) {
                    return false;
                }
                continue;
            }
            if (params.containsKey("timeType") && (key.equals("startTime") || key.equals("endTime"))) {
                JsonElement time = doc.get("CREATE_TIME".equals(params.get("timeType")) ? "createTime" : "updateTime");
                if (time == null || (key.equals("startTime") ? time.getAsLong() < parse(value, 0) : time.getAsLong() > parse(value, Long.MAX_VALUE))) {
                    return false;
                }
                continue;
            }
            if (doc.has(key) && doc.get(key).isJsonArray()) {
                if (!doc.get(key).getAsJsonArray().contains(new JsonPrimitive(value))) {
                    return false;
                }
                continue;
            }
            if (!doc.has(key) || !doc.get(key).isJsonPrimitive()) {
                if (path.contains(key) || key.equals("tags")) {
                    return false;
                }
                continue;
            }
            if (!doc.get(key).getAsString().equalsIgnoreCase(value)) {
                return false;
            }
        }
        return true;
    }

    private static long parse(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String base(String key) {
        return "http://127.0.0.1:" + ports.get(key);
    }

    private JsonObject session(HttpExchange exchange, Map<String, String> params) {
        String token = exchange.getRequestHeaders().getFirst("X-User-Token");
        if (token == null || token.isEmpty()) {
            token = exchange.getRequestHeaders().getFirst("sessionKey");
        }
        if (token == null || token.isEmpty()) {
            token = params.get("sessionKey");
        }
        return token == null ? null : sessions.get(token);
    }

    private void reply(HttpExchange exchange, String envelope, boolean ok, int status, String reason,
                       JsonElement data) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(answer(envelope, ok, status, reason, data)));
    }

    /** The answer in the route's envelope. */
    private static JsonObject answer(String envelope, boolean ok, int status, String reason, JsonElement data) {
        JsonObject answer = new JsonObject();
        if (envelope.equals("bm")) {
            answer.addProperty("result", ok);
            answer.addProperty("error", reason == null ? "" : reason);
            answer.add("data", data);
        } else if (envelope.equals("result")) {
            answer.addProperty("result", ok);
            answer.addProperty("errorCode", ok ? "0" : String.valueOf(status));
            answer.addProperty("succeed", ok);
            answer.addProperty("reason", reason == null ? "" : reason);
            answer.add("obj", data);
        } else {
            answer.addProperty("succeed", ok);
            answer.addProperty("resultStatus", status);
            answer.addProperty("reason", reason);
            answer.add("data", data);
        }
        return answer;
    }

    /**
     * Path pattern "/a/{x}/pre_{y}" against a path: the named values, or null when it doesn't match. A segment
     * may have a literal prefix before its {name}.
     */
    static Map<String, String> match(String pattern, String path) {
        String[] p = pattern.split("/");
        String[] s = path.split("/");
        if (p.length != s.length) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < p.length; i++) {
            int brace = p[i].indexOf('{');
            if (brace >= 0 && s[i].startsWith(p[i].substring(0, brace))) {
                values.put(p[i].substring(brace + 1, p[i].length() - 1), decode(s[i].substring(brace)));
            } else if (!p[i].equals(s[i])) {
                return null;
            }
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The values a request lists under this name: the body's array, and the query's repeated "name=" or "name[]=". */
    private static Set<String> listed(JsonObject in, HttpExchange exchange, String name) {
        Set<String> values = new java.util.HashSet<>();
        if (in.has(name) && in.get(name).isJsonArray()) {
            in.getAsJsonArray(name).forEach(v -> values.add(v.getAsString()));
        }
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String decoded = decode(pair);
            if (decoded.startsWith(name + "=") || decoded.startsWith(name + "[]=")) {
                values.add(decoded.substring(decoded.indexOf('=') + 1));
            }
        }
        return values;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    /** The bytes of the request last read on this thread: multipart routes read them again. */
    private final ThreadLocal<byte[]> lastBody = new ThreadLocal<>();

    /** A JSON body, a form body as an object, or null (a multipart body is kept as bytes only). */
    private JsonElement readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = readBytes(exchange);
        lastBody.set(bytes);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            return null;
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.startsWith("{") || text.startsWith("[") || text.startsWith("\"")) {
            return JsonParser.parseString(text);
        }
        JsonObject form = new JsonObject();
        for (Map.Entry<String, String> e : query(text).entrySet()) {
            form.addProperty(e.getKey(), e.getValue());
        }
        return form;
    }

    private static byte[] readBytes(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** The first file part of a multipart body. */
    private byte[] multipartFile(HttpExchange exchange) {
        Map<String, byte[]> parts = multipart(exchange, lastBody.get());
        for (byte[] part : parts.values()) {
            return part;
        }
        return new byte[0];
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if (status == 304) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
