/*
 * Holds one IP and port pair. New objects start with ip null and port 0 until the setters run.
 */
package com.evrero.cdn.view.console.entity;

/**
 * 源站的一行：IP 和端口。
 */
public class IpPortEntity {

	private String ip;
	private int port;

	public IpPortEntity() {
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
