/*
 * Plain data holder for one address row: a numeric id plus five nullable text fields (name,
 * server-side code, address line, society, city). It has no logic of its own; AddressDao builds
 * instances from cursor rows and reads them back through the getters when binding insert and
 * update statements.
 */
package com.solvelix.bizzypulse.Dao;

public class Address {

	/**
	 * Stays null until a row is inserted; AddressDao.updateKeyAfterInsert then sets it to the
	 * SQLite row id.
	 */
	private Long id;
	private String name;
	private String address_code_on_server;
	private String address_line;
	private String society;
	private String city;

	public Address() {
	}
	
	/**
	 * Leaves every text field null, so an entity built this way writes NULL to those columns.
	 */
	public Address(Long id) {
		this.id = id;
	}

	/**
	 * The argument order matches the column order AddressDao.readEntity reads, offsets 0 to 5.
	 */
	public Address(Long id, String name, String address_code_on_server, String address_line, String society, String city) {
		this.id = id;
		this.name = name;
		this.address_code_on_server = address_code_on_server;
		this.address_line = address_line;
		this.society = society;
		this.city = city;
	}

	public String getAddress_code_on_server() {
		return this.address_code_on_server;
	}

	public String getAddress_line() {
		return this.address_line;
	}

	public String getCity() {
		return this.city;
	}

	public Long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
	
	public String getSociety() {
		return this.society;
	}

	public void setAddress_code_on_server(String address_code_on_server) {
		this.address_code_on_server = address_code_on_server;
	}

	public void setAddress_line(String address_line) {
		this.address_line = address_line;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setSociety(String society) {
		this.society = society;
	}
}
