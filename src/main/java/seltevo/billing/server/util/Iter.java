/*
 * Lets a query's rows be consumed lazily in a for-each: ResultSetIterator pulls one row at a time
 * with rs.next() and turns it into an object through a LoadFromRS callback. The iterator is its
 * own Iterable, so it can be walked only once, and it closes the result set and statement itself.
 */
package seltevo.billing.server.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Обход результата запроса без загрузки всех строк в память.
 */
public class Iter
{
	/**
	 * Строит объект из текущей строки результата.
	 */
	public interface LoadFromRS<T>
	{
		public T getFromRS( ResultSet rs )
			throws SQLException;
	}

	/**
	 * Однократный обход результата; по исчерпании строк (или при ошибке) закрывает результат и
	 * запрос.
	 */
	public static class ResultSetIterator<T>
		implements Iterable<T>, Iterator<T>
	{
		private final ResultSet rs;
		private final LoadFromRS<T> loader;
		private final PreparedStatement ps;
		/**
		 * null means the next row has not been probed yet; true or false caches the answer, so
		 * repeated hasNext calls do not move the cursor.
		 */
		private Boolean hasNext;

		public ResultSetIterator( ResultSet rs, LoadFromRS<T> loader, PreparedStatement ps )
		{
			this.rs = rs;
			this.loader = loader;
			this.ps = ps;
		}

		@Override
		public Iterator<T> iterator()
		{
			return this;
		}

		@Override
		public boolean hasNext()
		{
			if( hasNext == null )
			{
				try
				{
					hasNext = rs.next();
				}
				catch( SQLException e )
				{
					hasNext = false;
					close();
					throw new IllegalStateException( e );
				}
				if( !hasNext )
				{
					close();
				}
			}
			return hasNext;
		}

		@Override
		public T next()
		{
			if( !hasNext() )
			{
				throw new NoSuchElementException();
			}
			// Reset before loading, so the following hasNext moves on to the next row.
			hasNext = null;
			try
			{
				return loader.getFromRS( rs );
			}
			catch( SQLException e )
			{
				close();
				throw new IllegalStateException( e );
			}
		}

		private void close()
		{
			try
			{
				rs.close();
				if( ps != null )
				{
					ps.close();
				}
			}
			catch( SQLException e )
			{
				// уже закрыт
			}
		}
	}
}
