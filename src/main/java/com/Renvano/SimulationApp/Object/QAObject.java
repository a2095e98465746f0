/*
 * Gson-mapped question-and-answer reply with the same nesting as the news reply: junonboyapp, then
 * Response, then a result list of QAItem id, question and answer strings. character_id sits at the
 * top level.
 */
package com.Renvano.SimulationApp.Object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QAObject {
	@SerializedName("junonboyapp")
	public ResponseObject junonboyapp;
	@SerializedName("character_id")
	public String character_id;
	
	public class ResponseObject {
		@SerializedName("Response")
		public ResultObject response;
		
		public class ResultObject {
			@SerializedName("result")
			public ArrayList<QAItem> result;
			
			public class QAItem {
				@SerializedName("id")
				public String id;
				@SerializedName("question")
				public String question;
				@SerializedName("answer")
				public String answer;
			}
		}
	}
}
