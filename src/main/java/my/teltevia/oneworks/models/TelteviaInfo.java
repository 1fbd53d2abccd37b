/*
 * Gives screens one object for reading the locally stored setting, user profile, case, truck, job
 * and vehicle records through the DBHelper queries it extends, and derives status flags from them.
 * Each getter loads its record once, keeps it in a field, and falls back to a new empty instance
 * when the lookup returns null, so callers never get null from these getters. The boolean checks
 * build on those getters, so they read the cached copy; a record changed in the database after the
 * first read is not seen by this instance.
 */
package my.teltevia.oneworks.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import my.teltevia.oneworks.services.DBHelper;
import my.teltevia.oneworks.services.dbo.T_Case;
import my.teltevia.oneworks.services.dbo.T_Job;
import my.teltevia.oneworks.services.dbo.T_Setting;
import my.teltevia.oneworks.services.dbo.T_Truck;
import my.teltevia.oneworks.services.dbo.T_User;
import my.teltevia.oneworks.services.dbo.T_Vehicle;

public class TelteviaInfo extends DBHelper {

    /**
     * Cache fields, each filled on the first call of its getter and never cleared by this class.
     */
    private T_Truck mTruck;
    private T_Case mCase;
    private T_Vehicle mVehicle;
    private List<T_Vehicle> mVehicles;
    private T_User mUser;
    private T_Setting mSetting;
    private T_Job mJob;

    public TelteviaInfo(Context context) {
        super(context);
    }

    public T_Setting getSetting() {
        if (mSetting == null) {
            // Single-row table read by id 1; a missing row leaves the field null, so the next
            // check substitutes a default instance.
            mSetting = this.selectExact(T_Setting.class, 1);
        }

        if (mSetting == null) {
            mSetting = new T_Setting();
        }
        return mSetting;
    }

    public boolean isDriver() {
        boolean mIsDriver = false;

        // Role 2 marks a driver; every other value gives false.
        if (getProfile().Role == 2) {
            mIsDriver = true;
        }

        return mIsDriver;
    }


    public T_User getProfile() {
        if (mUser == null) {
            mUser = this.selectExact(T_User.class, 1);
        }

        if (mUser == null) {
            mUser = new T_User();
        }

        return mUser;
    }

    public T_Case getCase() {
        if (mCase == null) {
            mCase = this.selectExact(T_Case.class, 1);
        }

        if (mCase == null) {
            mCase = new T_Case();
        }

        return mCase;
    }

    public T_Vehicle getVehicle(final int id) {
        if (mVehicle == null) {
            mVehicle = this.selectExact(T_Vehicle.class, id);
        }

        if (mVehicle == null) {
            mVehicle = new T_Vehicle();
        }

        return mVehicle;
    }

    public List<T_Vehicle> getVehicles() {
        if (mVehicles == null) {
            mVehicles = this.select(T_Vehicle.class);
        }

        if (mVehicles == null) {
            mVehicles = new ArrayList<T_Vehicle>();
        }

        return mVehicles;
    }

    public T_Truck getTruck() {
        if (mTruck == null) {
            mTruck = this.selectExact(T_Truck.class, 1);
        }

        if (mTruck == null) {
            mTruck = new T_Truck();
        }

        return mTruck;
    }

    public boolean IsCheckedIn() {
        T_Truck mTruck = getTruck();

        boolean mIsCheckedIn = false;

        // Counts as checked in only when the stored truck has a positive ID and both TruckNo and
        // UserCode are non-empty.
        if (mTruck.ID > 0 && !mTruck.TruckNo.isEmpty() && !mTruck.UserCode.isEmpty()) {
            mIsCheckedIn = true;
        }

        return mIsCheckedIn;
    }

    public T_Job getJob() {
        if (mJob == null) {
            mJob = this.selectExact(T_Job.class, 1);
        }

        if (mJob == null) {
            mJob = new T_Job();
        }

        return mJob;
    }

    public boolean IsNewJobAssigned() {
        T_Job mJob = getJob();

        boolean mIsNewJobAssigned = false;

        // A job is new when its Key is non-null and non-empty and its Status is 0; the two checks
        // below treat Status 1 as accepted and 2 as rejected, each also requiring a positive ID.
        if (mJob.Key != null && !mJob.Key.isEmpty() && mJob.Status == 0) {
            mIsNewJobAssigned = true;
        }

        return mIsNewJobAssigned;
    }

    public boolean IsJobAccepted() {
        T_Job mJob = getJob();

        boolean mIsAccepted = false;

        if (mJob.ID > 0 && mJob.Status == 1) {
            mIsAccepted = true;
        }

        return mIsAccepted;
    }

    public boolean IsJobRejected() {
        T_Job mJob = getJob();

        boolean mIsRejected = false;

        if (mJob.ID > 0 && mJob.Status == 2) {
            mIsRejected = true;
        }

        return mIsRejected;
    }

    public boolean IsVerified(String countryCode) {

        T_Setting setting = getSetting();

        // Needs both Verified equal to 1 and the stored CountryCode matching the argument exactly,
        // case included, since String.equals is used.
        return setting.Verified == 1 && setting.CountryCode.equals(countryCode);
    }

    public String getMobile() {
        T_Setting mSetting = getSetting();

        String mobile = "1300 55 0100";

        // A null CountryCode or "MY" keeps the first number; any other code switches to the
        // second.
        if (mSetting.CountryCode != null && !mSetting.CountryCode.equals("MY"))
            mobile = "+63 555 0100";

        return mobile;
    }
}
