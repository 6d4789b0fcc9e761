/*
 * Lets every login reply through, because onFilter always returns false; it only carries the
 * CommandHandler that SetUserHandler uses after a failed login.
 */
package com.elvano.push.handler.filter;

import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.command.CommandHandler;

/**
 * 登录回执过滤器
 */
public class SetUserFilter implements Filter<ApolloSetUserS2C>{
	
	
	public SetUserFilter(CommandHandler commandHandler) {
		mCommandHandler = commandHandler;
	}

	
	@Override
	public boolean onFilter(ApolloSetUserS2C object) {
		return false;
	}


	public CommandHandler getCommandHandler() {
		return mCommandHandler;
	}

	private CommandHandler mCommandHandler;
}
