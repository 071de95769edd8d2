/*
 * Holds one detected-virus record of four strings (name, package name, time and infection source)
 * and lets it pass through a Parcel, for example inside Intent extras. writeToParcel and the
 * private Parcel constructor handle the four fields in the same order, because a Parcel is read
 * back in sequence.
 */
package com.calbelia.safeguard.antivirus;

import android.os.Parcel;
import android.os.Parcelable;

public class TelecomVirus implements Parcelable {

	/**
	 * Key strings named after the four fields; nothing in this class reads them.
	 */
	public final static String DATETIME = "datetime";
	public final static String INFECTION_SOURCES = "infection_sources";
	public final static String VIRUS_NAME = "virus_name";
	public final static String VIRUS_PACKAGE_NAME = "virus_package_name";

	private String datetime;
	private String infection_sources;
	private String virus_name;
	private String virus_package_name;

	/**
	 * Sets only the name and package; datetime and infection_sources stay null until their setters
	 * run, and a null string written to a Parcel reads back as null.
	 */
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

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(datetime);
		dest.writeString(infection_sources);
		dest.writeString(virus_name);
		dest.writeString(virus_package_name);
	}

	/**
	 * Android finds this field by the name CREATOR when rebuilding instances, or arrays of them,
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<TelecomVirus> CREATOR = new Parcelable.Creator<TelecomVirus>() {
		public TelecomVirus createFromParcel(Parcel in) {
			return new TelecomVirus(in);
		}

		public TelecomVirus[] newArray(int size) {
			return new TelecomVirus[size];
		}
	};

	/**
	 * Must read in exactly the order writeToParcel writes: datetime, infection_sources,
	 * virus_name, virus_package_name.
	 */
	private TelecomVirus(Parcel in) {
		datetime = in.readString();
		infection_sources = in.readString();
		virus_name = in.readString();
		virus_package_name = in.readString();
	}
}
