/*
 * Stores one ticket string per user id in the ticket table, and converts between TicketEntity
 * objects and column maps or cursor rows for the inherited select, replace and delete calls.
 * Lookups, saves and deletes filter on user_id and do nothing for a null or empty id.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;

import com.solvoria.android.sdk.common.db.BaseDateDao;
import com.solvoria.android.sdk.common.db.SimpleCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TicketDao extends BaseDateDao<TicketEntity> {

	/**
	 * Expands to CREATE TABLE IF NOT EXISTS ticket(_id INTEGER PRIMARY KEY NOT NULL,user_id
	 * TEXT,ticket TEXT); nothing in the schema stops two rows from sharing a user id.
	 */
	public static final String CREATE_TABLE_SQL = createTable(
		"ticket",
		"user_id TEXT,"
		+ "ticket TEXT"
		);


	TicketDao(Context context) {
		super(TicketDbHelper.getInstance(context));
	}


	@Override
	protected String getTableName() {
		return "ticket";
	}


	@Override
	protected HashMap<String, Object> toMap(TicketEntity entity){
		return entityToValues(entity);
	}


	@Override
	protected TicketEntity toEntity(SimpleCursor cursor) {
		return cursorToEntity(cursor);
	}


	/**
	 * Leaves out _id; the base class adds it only when the entity already has an id.
	 */
	protected HashMap<String, Object> entityToValues(TicketEntity entity) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("user_id", entity.getUserId());
		values.put("ticket", entity.getTicket());
		return values;
	}

	protected TicketEntity cursorToEntity(SimpleCursor cursor) {
		TicketEntity entity = new TicketEntity();
		entity.setUserId(cursor.getString("user_id"));
		entity.setTicket(cursor.getString("ticket"));
		return entity;
	}


	/**
	 * Returns the empty string when the id is null or empty or when no row matches; if several
	 * rows match, the first one returned is used.
	 */
	String getTicket(String userId) {
		String ticket = "" ;
		if(userId != null && !"".equals(userId)){
			List<TicketEntity> list = select("user_id = ?", new String[]{userId});
			if(list != null && list.size() > 0){
				TicketEntity entity = list.get(0);
				ticket = entity.getTicket();
			}
		}
		return ticket;
	}


	/**
	 * Reusing the first matching row keeps its _id, so the REPLACE overwrites that row; a new user
	 * gets an entity with id -1, which leaves _id out and adds a fresh row.
	 */
	void saveTicket(String userId, String ticket) {
		if(userId != null && !"".equals(userId)){
			TicketEntity entity = null;
			List<TicketEntity> list = select("user_id = ?", new String[]{userId});
			if(list != null && list.size() > 0){
				entity = list.get(0);
			}else{
				entity = new TicketEntity();
				entity.setUserId(userId);
			}
			entity.setTicket(ticket);
			replace(entity);
		}
	}


	boolean deleteTicket(String userId){
		boolean result = false;
		if(userId != null && !"".equals(userId)){
			result = delete("user_id = ?", new String[]{userId});
		}
		return result;
	}


	/**
	 * When two rows share a user id, the one read later overwrites the earlier one in the map.
	 */
	Map<String, String> getAllTickets(){
		List<TicketEntity> entityList = selectAll();
		Map<String, String> ticketMap = new HashMap<String, String>();
		for(TicketEntity entity : entityList){
			ticketMap.put(entity.getUserId(), entity.getTicket());
		}
		return ticketMap;
	}

}
