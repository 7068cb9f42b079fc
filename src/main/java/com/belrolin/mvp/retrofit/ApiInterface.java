/*
 * Declares the chat server's Retrofit endpoints as Calls on the proxy RestClient builds; a
 * ResponseResolver can serve as each Call's callback. Every method sends the same three headers:
 * the workspace key, the device type and the app version. GET methods take a query map, which
 * CommonParams.getMap fits. Most POST methods take a body map, while uploadFile is multipart and
 * takes the file part plus MultipartParams.getMap's text parts. Responses are parsed by the Gson
 * converter RestClient adds, into the model class each method names.
 */
package com.belrolin.mvp.retrofit;

import com.belrolin.mvp.model.ChannelInfoResponse;
import com.belrolin.mvp.model.ConversationResponse;
import com.belrolin.mvp.model.FuguUploadImageResponse;
import com.belrolin.mvp.model.GetAllMembersResponse;
import com.belrolin.mvp.model.GroupInfoResponse;
import com.belrolin.mvp.model.MembersResponse;
import com.belrolin.mvp.model.MessageResponse;
import com.belrolin.mvp.model.NotificationResponse;
import com.belrolin.mvp.model.group.GroupResponse;
import com.belrolin.mvp.model.unreadNotification.UnreadNotificationResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface ApiInterface {
    /**
     * Header names shared by every method; the int type and version values go out as their decimal
     * text.
     */
    String KEY = "app_secret_key";
    String TYPE = "device_type";
    String VERSION = "app_version";

    /**
     * Multipart upload: the file part plus one form field per PartMap entry, each named by its
     * key.
     */
    @Multipart
    @POST("chat/uploadFile")
    Call<FuguUploadImageResponse> uploadFile(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Part MultipartBody.Part file, @PartMap HashMap<String, RequestBody> map);

    /**
     * The body Map is written as one JSON object by the Gson converter added in RestClient.
     */
    @POST("chat/join")
    Call<CommonResponse> joinGroup(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Body Map<String, Object> body);

    /**
     * Each query map entry becomes one URL query parameter holding its value's toString() text.
     */
    @GET("notification/unread")
    Call<UnreadNotificationResponse> getUnreadNotifications(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @GET("chat/channelInfo")
    Call<ChannelInfoResponse> getChannelInfo(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @GET("conversation/list")
    Call<ConversationResponse> getConversations(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @GET("conversation/messages")
    Call<MessageResponse> getMessages(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @GET("chat/groupInfo")
    Call<GroupInfoResponse> getGroupInfo(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @GET("chat/members")
    Call<MembersResponse> getMembers(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    /**
     * Answered with the same MembersResponse as getMembers, so search results share that model.
     */
    @GET("user/search")
    Call<MembersResponse> userSearch(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @GET("workspace/members")
    Call<GetAllMembersResponse> getAllMembers(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @GET("notification/list")
    Call<NotificationResponse> getNotifications(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @QueryMap Map<String, Object> query);

    @POST("notification/readAll")
    Call<CommonResponse> readAllNotifications(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Body Map<String, Object> body);

    /**
     * Answered with GroupResponse rather than CommonResponse, like removeMember below.
     */
    @POST("chat/leave")
    Call<GroupResponse> leaveGroup(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Body Map<String, Object> body);

    @POST("chat/removeMember")
    Call<GroupResponse> removeMember(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Body Map<String, Object> body);

    @POST("chat/clear")
    Call<CommonResponse> clearChatHistory(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Body Map<String, Object> body);

    /**
     * Posts to chat/editInfo; the body's keys decide what the server changes.
     */
    @POST("chat/editInfo")
    Call<CommonResponse> editGroupName(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Body Map<String, Object> body);

    @POST("chat/notificationLevel")
    Call<CommonResponse> changeNotificationLevel(@Header(KEY) String key, @Header(TYPE) int type, @Header(VERSION) int version, @Body Map<String, Object> body);
}
