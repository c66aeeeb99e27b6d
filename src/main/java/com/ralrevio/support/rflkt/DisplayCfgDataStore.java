package com.ralrevio.support.rflkt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.display.DisplayButtonCfg;
import com.ralrevio.common.display.DisplayButtonPosition;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * An abstraction layer for SharedPreferences to save and load DisplayConfigurations.
 * 
 * For a given DisplayConfigurationType five SharedPreferences fields are used.
 *      
 */
public class DisplayCfgDataStore {
    
    private static final String TAG = "DisplayCfgDataStore";
    private static final Logger L = new Logger(TAG);

    private final SharedPreferences mCustomPref; // Custom configurations
    private final SharedPreferences mErrorPref; // Invalid configurations
    private final SharedPreferences mSelectPref; // Selected configurations
    private final SharedPreferences mNamePref; // Configuration names
    private final SharedPreferences mIdPref; // Ids

    private final int mDisplayCfgType;
    private final Context mContext;
    
    /**
     * Each configuration type gets its own preference files, named from TAG, the type string and a
     * suffix. The custom, error and name files are keyed by configuration id. The select file is
     * keyed by carousel id.
     */
    public DisplayCfgDataStore(int displayCfgType, Context context) {
        String basePrefName = TAG + "_" + DisplayCfgType.toString(displayCfgType);

        mCustomPref = context.getSharedPreferences(basePrefName + "_custom", Context.MODE_PRIVATE);
        mErrorPref = context.getSharedPreferences(basePrefName + "_error", Context.MODE_PRIVATE);
        mSelectPref = context.getSharedPreferences(basePrefName + "_select", Context.MODE_PRIVATE);
        mNamePref = context.getSharedPreferences(basePrefName + "_names", Context.MODE_PRIVATE);
        mIdPref = context.getSharedPreferences(basePrefName + "_ids", Context.MODE_PRIVATE);
        
        mDisplayCfgType = displayCfgType;
        mContext = context;
    }
    
    /**
     * Build an empty display configuration that can be edited by the user.
     * 
     * @param clearPages
     *            If true the default configuration will be returned with 
     *            all pages removed leaving the user to add their own.
     *            
     * @return The default "empty" display configuration 
     */
    public DisplayConfiguration buildDefaultEmptyConfiguration(String name, boolean clearPages) {
        Resources resources = mContext.getResources();
        
        DisplayConfiguration cfg;

        // An unknown type is asserted and then falls back to the RFLKT resource.
        switch (mDisplayCfgType) {
        case 0: // ECHO
            cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_echo_default);
            break;
        case 1: // RFLKT
            cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_rflkt_default);
            break;
        case 2: // TIMEX
            cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_timex_default);
            break;
        default:
            L.assert_("Unexpected enum constant " + mDisplayCfgType);
            cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_rflkt_default);
            break;
        }
        
        // Each build advances the id counter, so two calls never return the same id.
        cfg.setId(nextId());
        cfg.setName(name);
        
        if (clearPages) {
            cfg.clearPages();
            
            if (!DisplayCfgType.isTimex(mDisplayCfgType)) {
                // RFLKT and ECHO have buttons that are assigned to external
                // hardware.  We must not remove these assignments.
                
                DisplayButtonCfg buttonCfg = cfg.getButtonCfg();
                
                // A button whose stored function is missing or not a known name parses to null. It
                // is cleared along with every non-hardware function.
                for (int buttonIdx : DisplayButtonPosition.VALUES) {
                    DisplayButtonFunction function = DisplayButtonFunction.fromString(buttonCfg.getButtonFunction(buttonIdx));
                    if (function == null || !function.isHardware()) {
                        buttonCfg.setButtonFunction(buttonIdx, null);
                    } else {
                        L.i("buildDefaultEmptyConfiguration keeping", buttonIdx, function);
                    }
                }
            }
        }
        
        
        return cfg;
    }
    
    /**
     * Build an simple display configuration 
     * @param name configuration name
     * @return Display configuration
     */
    public DisplayConfiguration buildSimpleConfiguration(String name) {
        Resources resources = mContext.getResources();

        DisplayConfiguration cfg;

        // An unknown type is asserted and then falls back to the RFLKT resource.
        switch (mDisplayCfgType) {
            case 0: // ECHO
                cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_echo_simple);
                break;
            case 1: // RFLKT
                cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_rflkt_simple);
                break;
            case 2: // TIMEX
                cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_timex_simple);
                break;
            default:
                L.assert_("Unexpected enum constant " + mDisplayCfgType);
                cfg = DisplayConfiguration.fromRawResource(resources, R.raw.display_cfg_rflkt_simple);
                break;
        }

        cfg.setId(nextId());
        cfg.setName(name);
        return cfg;
    }

    /**
     * Does the datastore contain the specified configuration
     * 
     * @param id
     *            Configuration id
     * @return Does the datastore contain the specified configuration
     */
    public boolean containsConfiguration(String id) {
        // Presence is decided by the custom file alone.
        Set<String> ids = mCustomPref.getAll().keySet();
        return ids.contains(id);
    }
    
    /**
     * Does the datastore contain the specified configuration
     * 
     * @param name
     *            Configuration name
     * @return Does the datastore contain the specified configuration
     */
    public boolean containsConfigurationWithName(String name) {
        // This matches against stored names, not ids.
        Collection<?> names = mNamePref.getAll().values();
        return names.contains(name);
    }

    /**
     * Delete the specified display configuration.
     * 
     * @param configuration display configuration
     */
    public void deleteConfiguration(DisplayConfiguration configuration) {
        deleteConfiguration(configuration.getId());
    }
    
    /**
     * Delete the specified display configuration.
     * 
     * @param id
     *            Configuration id
     */
    public void deleteConfiguration(String id) {
        
        {
            SharedPreferences.Editor editor = mCustomPref.edit();
            editor.remove(id);
            editor.apply();
        }

        // Drop every carousel selection that points at this id, so no carousel keeps a selection
        // of a deleted configuration.
        unselectConfiguration(id);
        
        {
            SharedPreferences.Editor editor = mErrorPref.edit();
            editor.remove(id);
            editor.apply();
        }
        
        {
            SharedPreferences.Editor editor = mNamePref.edit();
            editor.remove(id);
            editor.apply();
        }
    }

    /**
     * Duplicate the specified display configuration.
     * 
     * @param sourceId source configuration id 
     * @param duplicateName duplicate configuration name
     */
    public void duplicateConfiguration(String sourceId, String duplicateName) {
        // Does nothing when the source id is missing or its JSON fails to parse. The copy gets a
        // fresh id, so the source entry is untouched.
        DisplayConfiguration cfg = getConfiguration(sourceId);
        if (cfg != null) {
            cfg.setId(nextId());
            cfg.setName(duplicateName);
            saveConfiguration(cfg);
        }
    }
    

    /**
     * Return the configuration with the specified id.
     *
     * @param id configuration id
     * @return The configuration or null if id does not exist
     */
    public DisplayConfiguration getConfiguration(String id) {
        String json = mCustomPref.getString(id, null);
        if (json == null)
            return null;

        DisplayConfiguration cfg = DisplayConfiguration.fromJson(json);
        if (cfg == null)
            return null;

        // The name file overrides the name stored inside the JSON. This is why renameConfiguration
        // only writes the name file.
        String name = getConfigurationName(id);
        if (name != null) {
            cfg.setName(name);
        }

        return cfg;
    }

    /**
     * Return a sorted list of all saved configuration ids for this type.
     * 
     * @return List of saved configuration ids.
     */
    @NonNull
    public List<String> getConfigurationIds() {
        Map<String, ?> all = mCustomPref.getAll();
        
        List<String> ids = new ArrayList<String>(all.keySet());
        // nextId zero-pads ids, so this string sort follows creation order.
        Collections.sort(ids);
        
        return ids;
    }

    /**
     * Return the name of the configuration with the specified id.
     *
     * @param id configuration id
     * @return The configuration name or null if id does not exist
     */
    public String getConfigurationName(String id) {
        return mNamePref.getString(id, null);
    }

    /**
     * @return The display configuration type of this datastore.
     */
    public int getConfigurationType() {
        return mDisplayCfgType;
    }

    /**
     * @return The Context passed into this datastore.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Return the name of the default configuration for the type.
     * 
     * @return The name of the default configuration for the type.
     */
    public String getDefaultConfigurationName() {
        return getDefaultConfigurationName(mContext, mDisplayCfgType);
    }

    /**
     * Return the id of the configuration that for the specified display carousel id.
     * 
     * @param carouselId
     *            carouselId that the configuration is selected for.
     *            
     * @return The id of the configuration that inherits the specified display carousel id or null if there is none.   
     */
    public String getSelectedConfigurationId(int carouselId) {
        return getSelectedConfigurationId(Integer.toString(carouselId));
    }

    /**
     * Return the id of the configuration that for the specified display carousel id.
     *
     * @param carouselId
     *            carouselId that the configuration is selected for.
     *
     * @return The id of the configuration that inherits the specified display carousel id or null if there is none.
     */
    @Nullable
    public String getSelectedConfigurationId(String carouselId) {
        String sel = mSelectPref.getString(carouselId, null);

        // A selection whose configuration is no longer in the custom file reads as none.
        if (sel != null && containsConfiguration(sel))
            return sel;

        return null;
    }

    /**
     * Return the name of the configuration that for the specified display carousel id.
     *
     * @param carouselId
     *            carouselId that the configuration is selected for.
     *
     * @return The name of the configuration that inherits the specified display carousel id or null if there is none.
     */
    @Nullable
    public String getSelectedConfigurationName(int carouselId) {
        String sel = getSelectedConfigurationId(Integer.toString(carouselId));
        if (sel == null) return null;
        return getConfigurationName(sel);
    }

    /**
     * Return the name of the configuration that for the specified display carousel id.
     *
     * @param carouselId
     *            carouselId that the configuration is selected for.
     *
     * @return The name of the configuration that inherits the specified display carousel id or null if there is none.
     */
    @Nullable
    public String getSelectedConfigurationName(String carouselId) {
        String sel = getSelectedConfigurationId(carouselId);
        if (sel == null) return null;
        return getConfigurationName(sel);
    }

    /**
     * Return true if the configuration id is selected for the specified display carousel id.
     * 
     * @param configurationId
     *            Id of the configuration to check
     *            
     * @param carouselId
     *            carouselId that the configuration may be selected for.
     */
    public boolean isConfigurationSelected(@NonNull String configurationId, @NonNull String carouselId) {
        // A null selection compares unequal, giving false.
        return configurationId.equals(getSelectedConfigurationId(carouselId));
    }

    /**
     * Return true if the configuration id is valid.
     * 
     * A configuration may be invalid if any of the following is true:
     *     It has no pages.
     *     
     * @param configurationId 
     *               Id of the configuration to select
     * @return True if the configuration id is valid. 
     */
    public boolean isConfigurationValid(String configurationId) {
        // A configuration is invalid when it has an entry in the error file. saveConfiguration
        // writes one when there are no visible pages.
        return !mErrorPref.contains(configurationId);
    }
    
    /**
     * Rename the specified configuration.
     * 
     * @param id configuration id
     * @param name  configuration name
     */
    public void renameConfiguration(String id, String name) {
        SharedPreferences.Editor editor = mNamePref.edit();
        editor.putString(id, name);
        editor.apply();
    }
    
    /**
     * Save the specified configuration to the persistent storage.
     * @param cfg Configuration to save
     */
    public void saveConfiguration(DisplayConfiguration cfg) {
        
        // When serialisation fails, nothing is written to any file.
        JSONObject json = cfg.toJson();
        if (json == null) {
            L.e("saveConfiguration toJsonF FAILED");
            return;
        }
        
        String id = cfg.getId();
        
        {
            SharedPreferences.Editor editor = mCustomPref.edit();
            editor.putString(id, json.toString());
            editor.apply();
        }
        
        {
            SharedPreferences.Editor editor = mNamePref.edit();
            editor.putString(id, cfg.getName());
            editor.apply();
        }
        
        {
            SharedPreferences.Editor editor = mErrorPref.edit();
            
            List<DisplayPage> visiblePages = cfg.getVisiblePages(); 
            
            // With no visible pages the configuration is marked invalid and its selections are
            // removed, since setSelectedConfigurationId refuses invalid ids. Saving with pages
            // clears the mark.
            if (visiblePages.size() == 0) {
                String reason = "No pages";
                editor.putString(id, reason);
                unselectConfiguration(id);
                
            } else {
                editor.remove(id);
            }
            
            editor.apply();
        }
    }

    /**
     * Select the configuration id for the specified carouselId.
     * 
     * @param carouselId
     *            Carousel id that the configuration is selected for. 
     * @param configurationId
     *            Id of the configuration to select 
     */
    public void setSelectedConfigurationId(int carouselId, @NonNull String configurationId) {
        setSelectedConfigurationId(Integer.toString(carouselId), configurationId );
    }

    /**
     * Select the configuration id for the specified carouselId.
     *
     * @param carouselId
     *            Carousel id that the configuration is selected for.
     * @param configurationId
     *            Id of the configuration to select
     */
    public void setSelectedConfigurationId(String carouselId, String configurationId) {
        // An invalid configuration is only logged, and any existing selection for the carousel
        // stays as it was.
        if (isConfigurationValid(configurationId)) {
            SharedPreferences.Editor editor = mSelectPref.edit();
            editor.putString(carouselId, configurationId);
            editor.apply();
        } else {
            L.e("setSelectedConfigurationId", carouselId, getConfigurationName(configurationId), "cannot select invalid config");
        }
    }

    //
    // Private
    //

    private String nextId() {
        // The counter reads 0 when unset, so the first id is 1. Ids are padded to nine digits,
        // e.g. 42 becomes "000000042". Past nine digits they grow longer and no longer sort in
        // order.
        long id = 1 + mIdPref.getLong("id", 0);
        
        {
            SharedPreferences.Editor editor = mIdPref.edit();
            editor.putLong("id", id);
            editor.apply();
        }
        
        return String.format(Locale.US, "%09d", id);
    }

    private void unselectConfiguration(String id) {
        // Matching carousel ids are collected first, then removed in a single edit.
        List<String> toRemove = new ArrayList<String>();
        
        Map<String, ?> all = mSelectPref.getAll();
        
        for (String carouselId : all.keySet()) {
            String thisId = mSelectPref.getString(carouselId, "");
            if (thisId.equals(id)) {
                toRemove.add(carouselId);
            }
        }
        
        {
            SharedPreferences.Editor editor = mSelectPref.edit();
            
            for (String carouselId : toRemove) {
                editor.remove(carouselId);
            }
            
            editor.apply();
        }
    }

    private static String getDefaultConfigurationName(Context context, int displayCfgType) {
        Resources resources = context.getResources();
        
        switch (displayCfgType) {
        case 0: // ECHO
            return resources.getString(R.string.display_cfg_default_name_echo);
        case 1: // RFLKT
            return resources.getString(R.string.display_cfg_default_name_rflkt);
        case 2: // TIMEX
            return resources.getString(R.string.display_cfg_default_name_timex);
        default:
            // An unknown type is asserted and then falls back to the RFLKT name.
            L.assert_(displayCfgType);
            return resources.getString(R.string.display_cfg_default_name_rflkt);
        }
    }


}
