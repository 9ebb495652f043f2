/*
 * Declares the Microsoft Graph drive calls as a Retrofit interface covering listing, folder
 * creation, download, upload, delete and rename. Each path is relative to the base URL given to
 * RetrofitUtils.create. Every call returns Observable<Response<...>>, so an HTTP error status
 * arrives as a Response to check with isSuccessful() rather than as an Rx error; only network or
 * parsing failures go to onError.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.api;

import com.weldator.filecloudmanage.cloud.oneDrive.api.model.FileModel;
import com.weldator.filecloudmanage.cloud.oneDrive.api.request.CreateFolderRequest;
import com.weldator.filecloudmanage.cloud.oneDrive.api.request.RenameFileRequest;
import com.weldator.filecloudmanage.cloud.oneDrive.api.response.BaseResponse;
import com.weldator.filecloudmanage.cloud.oneDrive.api.response.FileResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface OneDriveRequest {
    @GET("me/drive/root/children")
    Observable<Response<FileResponse>> getListFileRoot();

    @GET("me/drive/items/{item-id}/children")
    Observable<Response<FileResponse>> getListFileInFolder(@Path("item-id") String folderId);

    @POST("me/drive/items/{parent-id}/children")
    Observable<Response<FileModel>> createFolder(@Path("parent-id") String folderId, @Body CreateFolderRequest createFolderRequest);

    @GET("me/drive/items/{item-id}/content")
    @Streaming
    Observable<Response<ResponseBody>> downloadFile(@Path("item-id") String fileId);

    /**
     * Retrofit URL-encodes the filename, so "a b.txt" is sent as "a%20b.txt" inside the path.
     */
    @PUT("me/drive/items/{parent-id}:/{filename}:/content")
    Observable<Response<FileModel>> uploadFile(@Path("parent-id") String parentId, @Path("filename") String fileName, @Body RequestBody requestBody);

    @DELETE("me/drive/items/{item-id}")
    Observable<Response<BaseResponse>> deleteFile(@Path("item-id") String fileId);

    @PATCH("me/drive/items/{item-id}")
    Observable<Response<FileModel>> renameFile(@Path("item-id") String fileId, @Body RenameFileRequest name);
}
