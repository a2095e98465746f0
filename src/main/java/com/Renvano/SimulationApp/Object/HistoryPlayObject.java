/*
 * Plain pair of title and content strings, with no JSON mapping annotations.
 */
package com.Renvano.SimulationApp.Object;

public class HistoryPlayObject {
	public String title;
	public String content;
}
