/*
 * Pairs a lazily created list of entities with an optional message head, so a head and its items
 * can be handled as one object.
 */
package com.oblanix.gateway2.process.model;

import java.util.Vector;

/**
 * @Description entity容器对象
 **/
public class EntityContainer
{
	Vector<Entity> items;
	MessageHead head;
	
	/**
	 * Creates the empty Vector on first call, so this getter never returns null.
	 */
	public Vector<Entity> getItems()
	{
		if(items == null)
		{
			items = new Vector<Entity>();
			
		}
		return items;
	}
	/**
	 * 往自身添加一个指定的item，返回自身
	 */
	public EntityContainer addItem(Entity item)
	{
		if(items == null)
			items = new Vector<Entity>();
		items.add(item);
		// Returning this lets additions chain, as in container.addItem(a).addItem(b).
		return this;
	}
	
	public MessageHead getHead()
	{
		return head;
	}
	public void setHead(MessageHead head)
	{
		this.head = head;
	}
	
}
