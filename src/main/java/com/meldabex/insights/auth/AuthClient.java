/*
 * Retrofit interface for a token refresh call. It sends a form-encoded POST carrying
 * caller-supplied headers, with the client id, grant type and refresh token as form fields. The
 * reply is emitted as a RefreshTokenResponse Observable.
 */
package com.meldabex.insights.auth;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AuthClient {
    @FormUrlEncoded
    @POST
    @NotNull
    Observable<RefreshTokenResponse> refreshToken(@HeaderMap @NotNull Map<String, String> headers,
                                                  @Url @NotNull String url,
                                                  @Field("client_id") @NotNull String clientId,
                                                  @Field("grant_type") @NotNull String grantType,
                                                  @Field("refresh_token") @NotNull String refreshToken);
}
