select count(*) as N from State where Class = ?
