/*
 * Model of a league group with its names, table and schedule links, league id and timestamps, plus
 * two backend services. groupService lists one league's groups on BACKEND_HOST, while
 * groupServiceV2 POSTs a Group to BACKEND_HOST_V2 and parses the reply as a Group. Both use the
 * backend account and the standard mapping, so fields travel under snake_case keys such as
 * table_link and created_at. getFullName is the one accessor that alters what it returns.
 */
package com.zentara.tickerapp.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public class Group extends BaseModel implements Serializable {

    private int id;
    private String name;
    /**
     * league is a plain int rather than a nested object, so it is sent and read as a number.
     */
    private int league;
    private String tableLink;
    private String scheduleLink;
    private String fullName;
    /**
     * Parsed by DateTypeAdapter through these services, but by GamesToday's DateDeserializer when
     * the group arrives inside GamesToday.
     */
    private Date createdAt;
    private Date updatedAt;

    public interface GroupService {
        @GET("/leagues/{leagueId}/groups/")
        void groups(@Path("leagueId") int leagueId, Callback<List<Group>> cb);
    }

    public interface GroupServiceV2 {
        @POST("/groups/")
        void createGroup(@Body Group group, Callback<Group> cb);
    }

    public Group() { }

    /**
     * A group built this way and sent with createGroup carries its name with id and league as 0.
     * Null fields are left out, as Gson skips nulls by default.
     */
    public Group(String name) {
        this.name = name;
    }

    public Group(int id, String name, int league, String tableLink, String scheduleLink, String fullName, Date createdAt, Date updatedAt) {
        this.id = id;
        this.name = name;
        this.league = league;
        this.tableLink = tableLink;
        this.scheduleLink = scheduleLink;
        this.fullName = fullName;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public static GroupService groupService() {

        Gson gson = standardMapping();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();

        return restAdapter.create(GroupService.class);
    }

    public static GroupServiceV2 groupServiceV2() {

        Gson gson = standardMapping();

        RequestInterceptor requestInterceptor = getBasicAuthInterceptor();


        // The only endpoint in this class on the v2 base.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(Constants.BACKEND_HOST_V2)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(requestInterceptor);
        RestAdapter restAdapter = builder.build();

        return restAdapter.create(GroupServiceV2.class);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLeague() {
        return league;
    }

    public void setLeague(int league) {
        this.league = league;
    }

    public String getTableLink() {
        return tableLink;
    }

    public void setTableLink(String tableLink) {
        this.tableLink = tableLink;
    }

    public String getScheduleLink() {
        return scheduleLink;
    }

    public void setScheduleLink(String scheduleLink) {
        this.scheduleLink = scheduleLink;
    }

    /**
     * Example: "A-  -B" reads "A - B". Every occurrence is replaced, the stored value is kept, and
     * a null fullName makes the call throw.
     */
    public String getFullName() {
        // collapse the double-spaced separator in the full name
        return this.fullName.replace("-  -", " - ");
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
