/*
 * Holds the server base addresses and the relative endpoint paths the app joins to them for its
 * web API calls. The two base addresses are instance fields, so each new Urls reads the
 * SERVER_PROPERTY system property when it is constructed. ReturnUrls picks between the two
 * addresses by a language code. The endpoint paths are plain strings, and most end with "?" so
 * query parameters can be appended directly.
 */
package com.ixdebex.main.communication;

public class Urls {
	/* api Urls */
	public static final String PHPApi = "http://legacy-api.example/index.php?";

	/**
	 * System property that, when set (e.g. http://127.0.0.1:8080/), replaces the given server
	 * addresses, so the app talks to a server on this machine.
	 */
	public static final String SERVER_PROPERTY = "ixdebex.api";

	/** The address the setting names, or the given one when it is not set. */
	public static String server(String given) {
		// Reads the property on each call, so a value set later affects only Urls objects created
		// afterwards.
		return System.getProperty(SERVER_PROPERTY, given);
	}

	/**
	 * Set per instance through server(), so the property takes the place of the built-in address
	 * when it is set.
	 */
	public String Main = server("https://api-us.example/");

	public String MainPL = server("https://api-pl.example/");

	/* local push */
	public String api = "api/Notification/Register?";
	/* register */
	public String registerUser = "api/User/SaveUser?";
	/* add user to care */
	public String AddUserByLogin = "api/User/AddUserByLogin?";
    /* add user by mail */
    public String AddUserByMail = "api/User/AddUserByEMail?";
	/* change user type */
	public String UserChangeRoleId = "api/User/ChangeUserRole?";
	/* get Users for user */
	public String getUsersForUser = "api/User/GetActiveUserForUser?";
	/* send drug taken for user */
	public String sendDrugTakenAction = "api/Alarms/AddDrugTaken?";

	/* crud alarms */
	public String addRxToUser = "api/Alarm/SaveAlarm?";
	public String updateAlarmTime = "api/Alarm/EditTimeAlarmById?";
	public String getSpecificAlarmTime = "api/Alarms/GetSpecificAlarmTime?";
	public String updateCareUser = "api/User/ChangeUserUserActive?";
	public String setAlarmStateRx = "api/Alarm/EditDrugAlarmById?";
	public String setAlarmStateAlarmRemoteId = "api/Alarm/EditTimeAlarmById?";
	public String getAlarmTakensForAlarmRemoteId = "api/Alarms/GetDrugTakenForAlarmTime?";

	public String getSpecificDrug = "/api/Alarm/GetSpecificAlarmForUser?";

	public String save_noti_drug = "api/Drug/SaveUserDrug?";
	public String save_drug = "api/Notification/SaveNotUserDrug?";
	public String delete_drug = "api/Drug/RemoveUserDrug?";

	public String fill_user = "api/User/FillUser?";

    public String get_user_info = "api/User/GetUserByLogin?";
    public String get_user_info_by_mail = "api/User/GetUserByEmail?";
	public String get_user_info_by_id = "api/User/GetUserById?";
	public String get_user_alarm_list = "api/Alarm/GetAlarmForUser?";
	public String get_active_user_alarm_list = "api/Alarm/GetActiveAlarmForUser?";

	public String get_active_caregivers = "api/User/GetActiveCaregiversForUser?";

	public String get_active_lower_users = "api/User/GetActiveLowerUserForUser?";
	public String user_login = "api/User";
	public String user_secure_login = "api/User/TryLogin";
	public String get_drug_info = "api/Drug?";
	public String get_user_drug_list = "api/Drug?";
	public String set_user_drug_active = "api/Drug/SetUserDrugActive?";
	/**
	 * Same path as getUsersForUser; either field reaches the same endpoint.
	 */
	public String get_active_upper_users_for_user = "api/User/GetActiveUserForUser?";
	public String change_shift_value = "api/Alarm/EditDateAlarmById?";
	public String check_interaction = "api/Drug/GetInteraction?";
	public String check_health = "api/IxdeBexApi/HealthCheck";
	public String send_message = "api/User/SendMessage?";
	public String get_user_picture = "api/User/ReceivePicture?";
    public String put_user_picture = "api/User/UploadPicture?";

	public String getQuickInteraction = "api/Drug/GetHarmfulInteraction?";

	public String add_daily_to_existing = "api/Alarm/AddDailyAlarmToExistingAlarm?";
	public String add_weekly_to_existing= "api/Alarm/AddWeeklyAlarmToExistingAlarm?";
    public String api_invite_decline = "api/User/RejectInvitation?";
    public String api_invite_accept = "api/User/ConfirmInvitation?";
    public String create_ward = "api/User/CreateWard?";
    public String get_all_messages = "api/User/GetUserAllMessages?";

    public String addWellBeingStatus = "api/User/AddWellbeingStatus?";

	public String user_reset_password = "api/User/ResetMail";
	public String user_getAppointment = "api/User/GetAppointmentById?";
	public String user_addAppointment = "api/User/AddAppointment?";
	public String user_delAppointment = "api/User/RemAppointmentById?";
	public String user_editAppointment = "api/User/EditAppointment?";
	public String user_activateAppointment = "api/User/ActivateAppointment?";
	public String user_payment_confirmation = "api/VendingController/UpdatePaymentRequest?";

	public String user_getAllAppointments = "api/User/GetAppointmentsForUserId?";

	/**
	 * Field initializers run before this body, so the given value replaces Main even when
	 * SERVER_PROPERTY is set, while MainPL still follows the property.
	 */
	public Urls(String Main){

		this.Main = Main;
	}

	/**
	 * Keeps both base addresses from the field initializers, so SERVER_PROPERTY applies to both.
	 */
	public Urls(){

	}

	/**
	 * Returns MainPL when the code equals "pl" in any letter case, such as "PL", and Main for
	 * every other code; a null code throws NullPointerException.
	 */
	public String ReturnUrls(String api){
		String lang_api = "";
		if(api.equalsIgnoreCase("pl")){
			lang_api = MainPL;
		}else{
			lang_api = Main;
		}
		return lang_api;
	}
}
