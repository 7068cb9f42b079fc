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
    String APP_SECRET_KEY = "app_secret_key";
    String DEVICE_TYPE = "device_type";
    String APP_VERSION = "app_version";

    @Multipart
    @POST("chat/uploadFile")
    Call<FuguUploadImageResponse> uploadFile(@Header(APP_SECRET_KEY) String appSecretKey,
                                             @Header(DEVICE_TYPE) int deviceType,
                                             @Header(APP_VERSION) int appVersion,
                                             @Part MultipartBody.Part file,
                                             @PartMap HashMap<String, RequestBody> map);

    @POST("chat/join")
    Call<CommonResponse> joinGroup(@Header(APP_SECRET_KEY) String appSecretKey,
                                   @Header(DEVICE_TYPE) int deviceType,
                                   @Header(APP_VERSION) int appVersion,
                                   @Body Map<String, Object> map);

    @GET("notification/unread")
    Call<UnreadNotificationResponse> getUnreadNotifications(@Header(APP_SECRET_KEY) String appSecretKey,
                                                            @Header(DEVICE_TYPE) int deviceType,
                                                            @Header(APP_VERSION) int appVersion,
                                                            @QueryMap Map<String, Object> map);

    @GET("chat/channelInfo")
    Call<ChannelInfoResponse> getChannelInfo(@Header(APP_SECRET_KEY) String appSecretKey,
                                             @Header(DEVICE_TYPE) int deviceType,
                                             @Header(APP_VERSION) int appVersion,
                                             @QueryMap Map<String, Object> map);

    @GET("conversation/list")
    Call<ConversationResponse> getConversations(@Header(APP_SECRET_KEY) String appSecretKey,
                                                @Header(DEVICE_TYPE) int deviceType,
                                                @Header(APP_VERSION) int appVersion,
                                                @QueryMap Map<String, Object> map);

    @GET("conversation/messages")
    Call<MessageResponse> getMessages(@Header(APP_SECRET_KEY) String appSecretKey,
                                      @Header(DEVICE_TYPE) int deviceType,
                                      @Header(APP_VERSION) int appVersion,
                                      @QueryMap Map<String, Object> map);

    @GET("chat/groupInfo")
    Call<GroupInfoResponse> getGroupInfo(@Header(APP_SECRET_KEY) String appSecretKey,
                                         @Header(DEVICE_TYPE) int deviceType,
                                         @Header(APP_VERSION) int appVersion,
                                         @QueryMap Map<String, Object> map);

    @GET("chat/members")
    Call<MembersResponse> getMembers(@Header(APP_SECRET_KEY) String appSecretKey,
                                     @Header(DEVICE_TYPE) int deviceType,
                                     @Header(APP_VERSION) int appVersion,
                                     @QueryMap Map<String, Object> map);

    @GET("user/search")
    Call<MembersResponse> userSearch(@Header(APP_SECRET_KEY) String appSecretKey,
                                     @Header(DEVICE_TYPE) int deviceType,
                                     @Header(APP_VERSION) int appVersion,
                                     @QueryMap Map<String, Object> map);

    @GET("workspace/members")
    Call<GetAllMembersResponse> getAllMembers(@Header(APP_SECRET_KEY) String appSecretKey,
                                              @Header(DEVICE_TYPE) int deviceType,
                                              @Header(APP_VERSION) int appVersion,
                                              @QueryMap Map<String, Object> map);

    @GET("notification/list")
    Call<NotificationResponse> getNotifications(@Header(APP_SECRET_KEY) String appSecretKey,
                                                @Header(DEVICE_TYPE) int deviceType,
                                                @Header(APP_VERSION) int appVersion,
                                                @QueryMap Map<String, Object> map);

    @POST("notification/readAll")
    Call<CommonResponse> readAllNotifications(@Header(APP_SECRET_KEY) String appSecretKey,
                                              @Header(DEVICE_TYPE) int deviceType,
                                              @Header(APP_VERSION) int appVersion,
                                              @Body Map<String, Object> map);

    @POST("chat/leave")
    Call<GroupResponse> leaveGroup(@Header(APP_SECRET_KEY) String appSecretKey,
                                   @Header(DEVICE_TYPE) int deviceType,
                                   @Header(APP_VERSION) int appVersion,
                                   @Body Map<String, Object> map);

    @POST("chat/removeMember")
    Call<GroupResponse> removeMember(@Header(APP_SECRET_KEY) String appSecretKey,
                                     @Header(DEVICE_TYPE) int deviceType,
                                     @Header(APP_VERSION) int appVersion,
                                     @Body Map<String, Object> map);

    @POST("chat/clear")
    Call<CommonResponse> clearChatHistory(@Header(APP_SECRET_KEY) String appSecretKey,
                                          @Header(DEVICE_TYPE) int deviceType,
                                          @Header(APP_VERSION) int appVersion,
                                          @Body Map<String, Object> map);

    @POST("chat/editInfo")
    Call<CommonResponse> editGroupName(@Header(APP_SECRET_KEY) String appSecretKey,
                                       @Header(DEVICE_TYPE) int deviceType,
                                       @Header(APP_VERSION) int appVersion,
                                       @Body Map<String, Object> map);

    @POST("chat/notificationLevel")
    Call<CommonResponse> changeNotificationLevel(@Header(APP_SECRET_KEY) String appSecretKey,
                                                 @Header(DEVICE_TYPE) int deviceType,
                                                 @Header(APP_VERSION) int appVersion,
                                                 @Body Map<String, Object> map);
}
