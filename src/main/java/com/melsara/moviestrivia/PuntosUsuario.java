/*
 * One ranking row, kept as strings, that RankingItemAdapter shows as position, points, name and
 * country and compares by user id.
 */
package com.melsara.moviestrivia;

public class PuntosUsuario {

	public String posicion;
	public String puntos;
	public String nombre;
	public String pais;
	public String id_usuario;
	
	public PuntosUsuario(String posicion, String puntos, String nombre, String pais,
			String id_usuario) {
		
		this.posicion = posicion;
		this.puntos = puntos;
		this.nombre = nombre;
		this.pais = pais;
		this.id_usuario = id_usuario;
	}
}
