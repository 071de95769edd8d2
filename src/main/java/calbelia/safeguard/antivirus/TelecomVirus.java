/*
 * Holds one virus record: its name, package name, datetime and infection sources, and lets it
 * travel through a Parcel. The public constructor sets only the name and package; datetime and
 * infection sources stay null until their setters are called. writeToParcel and the private Parcel
 * constructor must use the same field order: datetime, infection_sources, virus_name,
 * virus_package_name.
 */
package calbelia.safeguard.antivirus;

import android.os.Parcel;
import android.os.Parcelable;

public class TelecomVirus implements Parcelable {

	public static final String VIRUS_NAME = "virus_name";
	public static final String VIRUS_PACKAGE_NAME = "virus_package_name";
	public static final String DATETIME = "datetime";
	public static final String INFECTION_SOURCES = "infection_sources";
	private String virus_name;
	private String virus_package_name;
	private String datetime;
	private String infection_sources;

	public TelecomVirus(String virus_name, String virus_package_name) {
		super();
		this.virus_name = virus_name;
		this.virus_package_name = virus_package_name;
	}

	public String getVirus_name() {
		return virus_name;
	}

	public void setVirus_name(String virus_name) {
		this.virus_name = virus_name;
	}

	public String getVirus_package_name() {
		return virus_package_name;
	}

	public void setVirus_package_name(String virus_package_name) {
		this.virus_package_name = virus_package_name;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getInfection_sources() {
		return infection_sources;
	}

	public void setInfection_sources(String infection_sources) {
		this.infection_sources = infection_sources;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances. It delegates to the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<TelecomVirus> CREATOR = new Parcelable.Creator<TelecomVirus>() {

		@Override
		public TelecomVirus createFromParcel(Parcel in) {
			return new TelecomVirus(in);
		}

		@Override
		public TelecomVirus[] newArray(int size) {
			return new TelecomVirus[size];
		}

	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in TelecomVirus(Parcel); swapping any two would put
		// values into the wrong fields.
		dest.writeString(datetime);
		dest.writeString(infection_sources);
		dest.writeString(virus_name);
		dest.writeString(virus_package_name);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them.
	 */
	private TelecomVirus(Parcel in){
		datetime = in.readString();
		infection_sources = in.readString();
		virus_name = in.readString();
		virus_package_name = in.readString();
	}

}
