/*
 * Gathers the shared constants used for screen traffic in the app. The Integer constants are
 * numeric codes, and the String constants are the key names under which values are stored and
 * read. Senders and receivers must use the same constant for a value to be found.
 */
package com.ixdebex.main.models;

public class IntentModel
{
	/**
	 * Being abstract, this class cannot be created directly and only groups constants. Its simple
	 * name is the same as android.content.Intent, so a file that uses both must qualify one of
	 * them.
	 */
	public static abstract class Intent
	{

		public static final Integer ALARM_SYNC_HELPER = 1919;
		public static final Integer PAYMENT_EDIT = 997;
		public static final Integer ALLERGY_NR = 127;


		/**
		 * The two list types are told apart by 0 and 1.
		 */
		public static final Integer USER_MESSAGES = 0;
		public static final Integer USER_NOTIFICATIONS = 1;

		public static final String CONTACT_SUPPORT = "CONTACT_SUPPORT";


		/**
		 * RX_ID and RXID are distinct keys, so a value stored under one cannot be read through the
		 * other.
		 */
		public static final String RX_ID = "RX_ID";
		public static final String RXID = "RXID";

		public static final String ALARM_ACTION = "ALARM_ACTION";
		public static final String DOSAGE_DATE = "DRUG_NAME";
        public static final String USER_EMAIL = "USER_EMAIL";


		public static final String DRUG_ID = "DRUG_ID";
		public static final String LIST_TYPE = "LIST_TYPE";
		/**
		 * The key string is "UserId", not the constant's name, so code that writes the literal by
		 * hand must match that exact case.
		 */
		public static final String USER_ID = "UserId";


		// only to know if we came from activity CREATE
		public static final String FROM_ACTIVITY_CREATE = "FROM_ACTIVITY_CREATE";


		public static final String DRUG_EAN = "DRUG_EAN";
        /**
         * Its key string is "DRUG_EAN_NEW", which is different from DRUG_EAN.
         */
        public static final String DRUG_EAN2 = "DRUG_EAN_NEW";
        public static final String DRUG_NAME = "DRUG_NAME";


		public static final String SUBJECT = "SUBJECT";
		public static final String ADD_USER_TYPE = "ADD_USER_TYPE";

		public static final String USER_DRUG_MODEL = "USER_DRUG_MODEL";

		public static final String EDIT_APPOINTMENT = "EDIT_APPOINTMENT";


		/**
		 * HELPER and the HELPER_* keys below are all separate strings, one per key.
		 */
		public static final String HELPER = "HELPER";
    public static final String HELPER_DOCTOR = "HELPER_DOCTOR";
		public static final String HELPER_EDIT_DRUG = "HELPER_EDIT_DRUG";
    public static final String HELPER_SEARCH_DRUG = "HELPER_SEARCH_DRUG";
		public static final String HELPER_INTERACTION = "HELPER_INTERACTION";
		public static final String HELPER_ALLERGY = "HELPER_ALLERGY";
    public static final String HELPER_HISTORY = "HELPER_HISTORY";
		public static final String HELPER_OPEN_DRAWER = "HELPER_OPEN_DRAWER";
		public static final String HELPER_NEW_USER = "HELPER_NEW_USER";
		public static final String HELPER_NEW_DRUG = "HELPER_NEW_DRUG";
		public static final String HELPER_PREGNANCY = "HELPER_PREGNANCY";



		public static final String HELPER_MESSAGE = "HELPER_MESSAGE";

		public static final String MESSAGES_TYPE = "MESSAGES_TYPE";

	}



}
