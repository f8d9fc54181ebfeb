/*
 * Builds one Retrofit instance that parses JSON with Gson and returns RxJava 3 types, and hands
 * out service interfaces created from it. The constructor stores the config and repository first,
 * then builds the Retrofit builder, which builds an OkHttp client from the interceptor list. The
 * interceptors read those two fields, so they must be set before the build. The shared instance
 * comes from getInstance; create makes a separate client with no repository.
 */
package com.meldabex.insights.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meldabex.ToggleManager;
import com.meldabex.insights.FeedConfig;
import com.meldabex.insights.article.api.ArticleDeserializationAdapter;
import com.meldabex.insights.auth.AuthenticationRepository;
import com.meldabex.insights.data.Article;
import com.prateekj.snooper.okhttp.SnooperInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Shared instance; only the first getInstance call's arguments are used, and later arguments
     * are ignored.
     */
    private static ApiClient instance;
    /**
     * Cached on first use by getRetrofitBuilder, so later calls return the same builder and client
     * settings.
     */
    private Retrofit.Builder retrofitBuilder = null;
    private Retrofit retrofit;
    private FeedConfig feedConfig;
    private AuthenticationRepository authRepository;

    private ApiClient(FeedConfig feedConfig, AuthenticationRepository authRepository) {
        this.authRepository = authRepository;
        this.feedConfig = feedConfig;
        retrofit = getRetrofitBuilder().build();
    }

    /**
     * Not cached and passes a null repository, so AuthenticationInterceptor never takes its JWT
     * branch for this client.
     */
    public static ApiClient create(FeedConfig feedConfig) {
        return new ApiClient(feedConfig, null);
    }

    public static ApiClient getInstance(FeedConfig feedConfig, AuthenticationRepository authRepository) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(feedConfig, authRepository);
                }
            }
        }
        return instance;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    public Retrofit.Builder getRetrofitBuilder() {

        if (retrofitBuilder == null) {
            // Lenient parsing accepts slightly malformed JSON, and Article objects go through the
            // custom adapter instead of default field mapping.
            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(Article.class, new ArticleDeserializationAdapter()).create();
            retrofitBuilder = new Retrofit.Builder()
                    .baseUrl("http://test.com/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(getHttpClient());
        }

        return retrofitBuilder;
    }

    /**
     * Returns a Retrofit HTTP client.
     *
     * @return OkHttpClient
     */
    public OkHttpClient getHttpClient() {
        // Each call builds a new client with new interceptor instances; only the call made inside
        // getRetrofitBuilder is kept.
        return getClientBuilder().build();
    }

    /**
     * Returns a Retrofit HTTP client builder.
     *
     * @return OkHttpClient.Builder
     */
    public OkHttpClient.Builder getClientBuilder() {
        List<Interceptor> interceptors = getInterceptors();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // Interceptors run in list order, so logging sees the request after the User-Agent and
        // auth headers are set.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        return builder;
    }

    /**
     * Returns a list of interceptors.
     *
     * @return List<Interceptor>
     */
    @NotNull
    public List<Interceptor> getInterceptors() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(ApiLogger.instance);
        // BASIC logs only request and response lines, not headers, so tokens added by the auth
        // interceptor are not written.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);


        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new ApiInterceptor());
        interceptors.add(new AuthenticationInterceptor(feedConfig, authRepository, ToggleManager.getInstance()));
        interceptors.add(httpLoggingInterceptor);
        // The snooper interceptor is added only when the config enables device id, so it comes
        // last when present.
        if(feedConfig.isDeviceIdEnabled()) {
            interceptors.add(new SnooperInterceptor());
        }
        return interceptors;
    }
}
