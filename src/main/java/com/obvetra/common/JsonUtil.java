/*
 * Converts between JSON text and the app's entity types with Gson, plus one static helper that
 * turns a two-level Map into an org.json JSONObject. Each Gson method builds a fresh Gson, so
 * calls share no state. The class holds no fields, yet every method but the Map helper is an
 * instance method, so callers need a JsonUtil object. Each parser and serializer catches any
 * exception, logs its message at debug level and returns null.
 */
package com.obvetra.common;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetra.model.issue.Issue;
import com.obvetra.soa.model.entities.AppUser;
import com.obvetra.soa.model.entities.BumpDetection;
import com.obvetra.soa.model.entities.Category;
import com.obvetra.soa.model.entities.CustomLatLong;
import com.obvetra.soa.model.entities.GoogleToken;
import com.obvetra.soa.model.entities.History;
import com.obvetra.soa.model.entities.IssueAttachment;
import com.obvetra.soa.model.entities.IssueRatingWcf;
import com.obvetra.soa.model.entities.IssueStatusWcf;
import com.obvetra.soa.model.entities.Issue_around_me;
import com.obvetra.soa.model.entities.NewsFlash;
import com.obvetra.soa.model.entities.NewsFlashWcf;
import com.obvetra.soa.model.entities.NotificationWcf;
import com.obvetra.soa.model.entities.Region;
import com.obvetra.soa.model.entities.ResponseBase;
import com.obvetra.soa.model.entities.wcfAddressReturn;
import com.obvetra.sqlite.table.tblIssue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class JsonUtil {

    /**
     * Expects each outer value to be a Map whose keys and values are Strings. Each inner map
     * becomes a JSONObject under its outer key, so {a={x=1}} becomes {"a":{"x":"1"}}. A non-Map
     * outer value, or an inner key or value that is not a String, throws ClassCastException, which
     * is not caught here; only JSONException is declared.
     */
    public static JSONObject getJsonObjectFromMap(Map params) throws JSONException {

        //iterate through the elements of the parameter
        Iterator iter = params.entrySet().iterator();

        //the final json object created
        JSONObject holder = new JSONObject();

        //loop through the parameters
        while(iter.hasNext())
        {
            //map the current element to the map entry
            Map.Entry pairs = (Map.Entry)iter.next();

            //each value is another Map, cast that inner map
            Map m = (Map)pairs.getValue();

            // A fresh JSONObject for each outer entry, so inner keys from different outer entries
            // never mix.
            JSONObject data = new JSONObject();
            //iterate through the elements of the inner Map
            Iterator iter2 = m.entrySet().iterator();
            while(iter2.hasNext())
            {
                Map.Entry pairs2 = (Map.Entry)iter2.next();
                data.put((String)pairs2.getKey(), (String)pairs2.getValue());
            }

            holder.put((String)pairs.getKey(), data);
        }

        return holder;
    }




    /**
     * Pattern shared by every list parser here: the anonymous TypeToken subclass keeps
     * ArrayList<NotificationWcf> as a runtime type, so Gson builds NotificationWcf elements
     * instead of generic maps. Gson returns null for null or empty input, and malformed JSON or a
     * top-level object instead of an array throws, is logged and also yields null.
     */
    public List<NotificationWcf> StringToNotificationListWcf(String input) {
        List<NotificationWcf> nui = null;
        try {
            Type listType1 = new TypeToken<ArrayList<NotificationWcf>>() {
            }.getType();
            nui = new Gson().fromJson(input, listType1);

        } catch (Exception ex) {
            Log.d("Error DeSerialize to NotificationWcf", ex.getMessage());
        }
        return nui;
    }

    public List<History> StringToHistoryList(String input) {
        List<History> su = null;
        try {
            Type listType1 = new TypeToken<ArrayList<History>>() {
            }.getType();
            su = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            // The History, CustomLatLong, attachment, status and around-me list parsers all log
            // under this same tag, so a logged failure does not show which of them ran.
            Log.d("Error DeSerialize to IssuedItem", ex.getMessage());
        }
        return su;
    }




    /**
     * Gson builds an ArrayList here, which is mutable; clusterCustomLatLong needs that because it
     * removes entries from the list it is given.
     */
    public List<CustomLatLong> StringToCustomLatLongList(String input) {
        List<CustomLatLong> su = null;
        try {
            Type listType1 = new TypeToken<ArrayList<CustomLatLong>>() {
            }.getType();
            su = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to IssuedItem", ex.getMessage());
        }
        return su;
    }


    public List<IssueAttachment> StringToIssueAttachmentWcfList(String input) {
        List<IssueAttachment> su = null;
        try {
            Type listType1 = new TypeToken<ArrayList<IssueAttachment>>() {
            }.getType();
            su = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to IssuedItem", ex.getMessage());
        }
        return su;
    }


    public List<IssueStatusWcf> StringToIssueStatusWcfList(String input) {
        List<IssueStatusWcf> su = null;
        try {
            Type listType1 = new TypeToken<ArrayList<IssueStatusWcf>>() {
            }.getType();
            su = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to IssuedItem", ex.getMessage());
        }
        return su;
    }


    public List<Issue_around_me> StringToIssue_around_meList(String input) {
        List<Issue_around_me> su = null;
        try {
            Type listType1 = new TypeToken<ArrayList<Issue_around_me>>() {
            }.getType();
            su = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to IssuedItem", ex.getMessage());
        }
        return su;
    }

    /**
     * Serializer pattern: Gson writes the list's elements by reflection, and a null list gives the
     * text "null" rather than a null return, so null here only follows a caught exception.
     */
    public String IssueListToString(List<Issue> input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from IssueItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }

    public String BumpDetectionListToString(List<BumpDetection> input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from BumpDetection", ex.getMessage());
            ii = null;
        }
        return ii;
    }

    public String Issue_around_meListToString(List<Issue_around_me> input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from IssueItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }


    /**
     * Gson walks every field of the envelope by reflection, so the output holds whatever state the
     * envelope carries at call time.
     */
    public String ImageEnvelopeToString(SoapSerializationEnvelope input) {
        String ii = null;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from SoapSerializationEnvelope", ex.getMessage());
        }
        return ii;
    }

    /**
     * StringToAppVersion, StringToWcfSimpleReturn and StringToUserProfileUpdatedWcf all parse into
     * ResponseBase and differ only in their log tag, so each accepts the same JSON.
     */
    public ResponseBase StringToAppVersion(String input) {
        ResponseBase iui = null;
        try {
            iui = new Gson().fromJson(input, ResponseBase.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to AppVersion", ex.getMessage());
        }
        return iui;
    }


    public ResponseBase StringToWcfSimpleReturn(String input) {
        ResponseBase wsr = null;
        try {
            wsr = new Gson().fromJson(input, ResponseBase.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to WcfSimpleReturn", ex.getMessage());
        }
        return wsr;
    }

    public List<wcfAddressReturn> StringToWcfAddressReturnList(String input) {
        List<wcfAddressReturn> rl = null;
        try {
            Type listType1 = new TypeToken<ArrayList<wcfAddressReturn>>() {
            }.getType();
            rl = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to _wcfAddressReturn", ex.getMessage());
        }
        return rl;
    }

    /**
     * Single-object counterpart of the list parser above; given a JSON array, Gson throws and the
     * method returns null.
     */
    public wcfAddressReturn StringToWcfAddressReturn(String input) {
        wcfAddressReturn wr = null;
        try {
            wr = new Gson().fromJson(input, wcfAddressReturn.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to wcfAddressReturn", ex.getMessage());
        }
        return wr;
    }

    public ResponseBase StringToUserProfileUpdatedWcf(String input) {
        ResponseBase upu = null;
        try {
            upu = new Gson().fromJson(input, ResponseBase.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to UserProfileUpdatedWcf", ex.getMessage());
        }
        return upu;
    }



    /**
     * Gson ignores JSON members with no matching field and leaves missing fields at their
     * defaults, so a partial payload still yields an AppUser.
     */
    public AppUser StringToAppUser(String input) {
        AppUser au;
        try {
            au = new Gson().fromJson(input, AppUser.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to AppUser", ex.getMessage());
            au = null;
        }
        return au;
    }

    public GoogleToken StringToGoogleToken(String input) {
        GoogleToken gt;
        try {
            gt = new Gson().fromJson(input, GoogleToken.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to GoogleToken", ex.getMessage());
            gt = null;
        }
        return gt;
    }

    public Issue_around_me StringToIssue_around_me(String input) {
        Issue_around_me ii;
        try {
            ii = new Gson().fromJson(input, Issue_around_me.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to IssueItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }

    public Issue StringToIssue(String input) {
        Issue ii;
        try {
            ii = new Gson().fromJson(input, Issue.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to IssueItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }

    public IssueRatingWcf StringToIssueRatingWcf(String input) {
        IssueRatingWcf iui;
        try {
            iui = new Gson().fromJson(input, IssueRatingWcf.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to IssueRating", ex.getMessage());
            iui = null;
        }
        return iui;
    }

    /**
     * Inverse of StringToIssue; Gson skips transient fields by default, so a round trip through
     * these two drops them.
     */
    public String IssueToString(Issue input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from IssueItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }


    /**
     * Parses into tblIssue and returns it through its Issue supertype, so callers that need
     * tblIssue members must cast, and that cast succeeds for every non-null result.
     */
    public Issue StringToTblIssue(String input) {
        Issue ii;
        try {
            ii = new Gson().fromJson(input, tblIssue.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to tblIssueItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }

    /**
     * Pairs with StringToTblIssue: text written here reads back there as a tblIssue.
     */
    public String TblIssueToString(tblIssue input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from tblIssueItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }


    /**
     * The element type here is NewsFlashWcf, whereas NewsFlashListToString takes NewsFlash, so
     * text from one is read by the other only as far as field names match.
     */
    public List<NewsFlashWcf> StringToNewsFlashWcfList(String input) {
        List<NewsFlashWcf> ii = null;
        try {
            Type listType1 = new TypeToken<ArrayList<NewsFlashWcf>>() {
            }.getType();
            ii = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to NewsFlashItem", ex.getMessage());
        }
        return ii;
    }


    public String NewsFlashListToString(List<NewsFlash> input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from NewsFlashItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }


    /**
     * With RegionToString below, a Region stored as text reads back through this method.
     */
    public Region StringToRegion(String input) {
        Region ii;
        try {
            ii = new Gson().fromJson(input, Region.class);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to RegionItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }

    public String RegionToString(Region input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from RegionItem", ex.getMessage());
            ii = null;
        }
        return ii;
    }

    /**
     * Its single-item counterpart CategoryToString writes one object, not an array, so that output
     * cannot be read back by this list parser.
     */
    public List<Category> StringToCategoryList(String input) {
        List<Category> su = null;
        try {
            Type listType1 = new TypeToken<ArrayList<Category>>() {
            }.getType();
            su = new Gson().fromJson(input, listType1);
        } catch (Exception ex) {
            Log.d("Error DeSerialize to Category List", ex.getMessage());
        }
        return su;
    }


    public String CategoryToString(Category input) {
        String ii;
        try {
            ii = new Gson().toJson(input);
        } catch (Exception ex) {
            Log.d("Error Serializing from Category Item", ex.getMessage());
            ii = null;
        }
        return ii;
    }


}
